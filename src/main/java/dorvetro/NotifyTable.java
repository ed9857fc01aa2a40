/*
 * Defines notify_table's column names as public static fields, and creates the table when
 * DataDbHelper builds the database. The columns use these names plus shared BaseTable names. Flags
 * and counts are stored as INTEGER.
 */
package dorvetro;

import android.database.sqlite.SQLiteDatabase;

public class NotifyTable
  extends BaseTable
{
  public static String showTimes = "show_times";
  public static String type = "type";
  public static String intro = "intro";
  public static String md5 = "md5";
  public static String ourself = "ourself";
  public static String cancelable = "cancelable";
  public static String versionCode = "versioncode";
  public static String sdkCode = "sdkcode";
  public static String wifiDownload = "wifi_download";
  
  protected void createTable(SQLiteDatabase db)
  {
    // IF NOT EXISTS makes a repeat call harmless, and the unique item id stops a second row with
    // the same id from being inserted.
    db.execSQL("CREATE TABLE IF NOT EXISTS " + "notify_table" + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + BaseTable.COLUMN_ID + " TEXT UNIQUE," + type + " TEXT," + BaseTable.COLUMN_ITEM_TYPE + " TEXT," + BaseTable.COLUMN_URL + " TEXT," + BaseTable.COLUMN_ICON + " TEXT," + intro + " TEXT," + BaseTable.COLUMN_NAME + " TEXT," + md5 + " TEXT," + BaseTable.COLUMN_PACKAGE + " TEXT," + ourself + " INTEGER," + cancelable + " INTEGER," + wifiDownload + " INTEGER," + versionCode + " INTEGER," + sdkCode + " INTEGER," + showTimes + " INTEGER);");
  }
}
