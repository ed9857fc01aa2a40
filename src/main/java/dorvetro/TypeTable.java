/*
 * Defines type_table with a unique integer type id and a name. DataDbHelper creates it and seeds
 * it with three rows.
 */
package dorvetro;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class TypeTable
  implements BaseColumns
{
  public static String typeIdColumn = "id";
  public static String nameColumn = "name";
  
  protected void createTable(SQLiteDatabase db)
  {
    db.execSQL("CREATE TABLE IF NOT EXISTS " + "type_table" + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + typeIdColumn + " INTEGER UNIQUE," + nameColumn + " TEXT);");
  }
}
