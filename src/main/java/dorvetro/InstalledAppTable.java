package dorvetro;

import android.database.sqlite.SQLiteDatabase;

/**
 * Download tasks, one per item id: the file path and the bytes downloaded so far against the total.
 */
public class InstalledAppTable
  extends BaseTable
{
  public static String path = "path";
  public static String downloadedBytes = "downloaded_bytes";
  public static String totalBytes = "total_bytes";
  public static String versionCode = "versioncode";
  
  protected void createTable(SQLiteDatabase db)
  {
    // The unique id makes addTask's second insert for the same item give -1. LONG gets NUMERIC
    // affinity in SQLite, which still keeps whole byte counts as integers.
    db.execSQL("CREATE TABLE IF NOT EXISTS " + "installed_app_table" + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + BaseTable.COLUMN_ID + " TEXT UNIQUE," + BaseTable.COLUMN_TYPE + " INTEGER," + BaseTable.COLUMN_URL + " TEXT," + BaseTable.COLUMN_PACKAGE + " TEXT," + path + " TEXT," + downloadedBytes + " LONG," + totalBytes + " LONG," + versionCode + " INTEGER," + BaseTable.COLUMN_ITEM_TYPE + " INTEGER);");
  }
}
