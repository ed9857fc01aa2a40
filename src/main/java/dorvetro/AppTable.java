package dorvetro;

import android.database.sqlite.SQLiteDatabase;

/**
 * Offer wall items. icon and url hold AppUtil.encode values; category is the wall tab (1 software,
 * 2 games).
 */
public class AppTable
  extends BaseTable
{
  public static String describe = "describe";
  public static String size = "size";
  public static String intro = "intro";
  public static String md5 = "md5";
  public static String version = "version";
  public static String sdkCode = "sdkcode";
  public static String ifBanner = "ifbanner";
  public static String coin = "coin";
  public static String tuijian = "tuijian";
  public static String pointsPrice = "points_price";
  
  protected void createTable(SQLiteDatabase db)
  {
    // The unique id lets AppTaskStore.replace overwrite an item by id. The category column comes
    // from COLUMN_TYPE, and queries order by _id.
    db.execSQL("CREATE TABLE IF NOT EXISTS " + "app_table" + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + BaseTable.COLUMN_ID + " TEXT UNIQUE," + BaseTable.COLUMN_NAME + " TEXT," + BaseTable.COLUMN_ICON + " TEXT," + describe + " TEXT," + size + " TEXT," + BaseTable.COLUMN_URL + " TEXT," + intro + " TEXT," + BaseTable.COLUMN_PACKAGE + " TEXT," + md5 + " TEXT," + version + " INTEGER," + sdkCode + " INTEGER," + ifBanner + " INTEGER," + coin + " INTEGER," + tuijian + " INTEGER," + BaseTable.COLUMN_TYPE + " INTEGER," + pointsPrice + " INTEGER);");
  }
}
