package dorvetro;

import android.database.sqlite.SQLiteDatabase;

/**
 * Folder items. type holds the item's kind from the server; installed, visible and wifi_auto hold
 * 0 or 1.
 */
public class PackageTable
  extends BaseTable
{
  public static String type = "type";
  public static String intro = "intro";
  public static String sdkCode = "sdkcode";
  public static String installed = "installed";
  public static String visible = "visible";
  public static String wifiAuto = "wifi_auto";
  
  protected void createTable(SQLiteDatabase db)
  {
    // sdkcode is TEXT here but INTEGER in app_table, so comparing it with an SDK level needs a
    // conversion. The unique id lets replace overwrite a folder item by id.
    db.execSQL("CREATE TABLE IF NOT EXISTS " + "package_table" + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + BaseTable.COLUMN_ID + " TEXT UNIQUE," + BaseTable.COLUMN_NAME + " TEXT," + type + " TEXT," + BaseTable.COLUMN_URL + " TEXT," + BaseTable.COLUMN_ICON + " TEXT," + BaseTable.COLUMN_PACKAGE + " TEXT," + intro + " TEXT," + sdkCode + " TEXT," + installed + " INTEGER," + visible + " INTEGER," + wifiAuto + " INTEGER," + BaseTable.COLUMN_ITEM_TYPE + " INTEGER);");
  }
}
