/*
 * Defines record_table, a list of rows holding only a time value, created in
 * DataDbHelper.onCreate.
 */
package dorvetro;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class RecordTable
implements BaseColumns
{

public static String time = "time";

protected void createTable(SQLiteDatabase db) {
  db.execSQL("CREATE TABLE IF NOT EXISTS " + "record_table" + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + time + " LONG);");
}
}
