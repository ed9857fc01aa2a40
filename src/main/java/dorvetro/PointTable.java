/*
 * Defines point_table, which holds one row per package name, since pkg is unique, with that
 * package's last_run value.
 */
package dorvetro;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class PointTable
  implements BaseColumns
{
  public static String pkgName = "pkg";
  public static String lastRun = "last_run";
  
  protected void createTable(SQLiteDatabase db)
  {
    db.execSQL("CREATE TABLE IF NOT EXISTS " + "point_table" + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + pkgName + " TEXT UNIQUE," + lastRun + " LONG);");
  }
}
