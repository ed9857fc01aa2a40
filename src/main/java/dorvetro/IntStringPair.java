/*
 * Holds one TypeTable row, reading an integer id and a name by column name from a cursor.
 */
package dorvetro;

import android.database.Cursor;

public class IntStringPair {
	public int id;
	public String name;

	public IntStringPair(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex(TypeTable.typeIdColumn));
		name = cursor.getString(cursor
				.getColumnIndex(TypeTable.nameColumn));
	}
}
