/*
 * Creates records_table, a different name from the class, with one unique _uid text column, so
 * each uid is stored once.
 */
package dorvetro;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class UidTable
  implements BaseColumns
{
  public static String uid = "_uid";
  
  protected void createTable(SQLiteDatabase db)
  {
    db.execSQL("CREATE TABLE IF NOT EXISTS " + "records_table" + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + uid + " TEXT UNIQUE" + ");");
  }
}
