/*
 * Defines pic_ad_table's column names, including the image_tan field, and creates it in
 * DataDbHelper.onCreate; the item id is unique.
 */
package dorvetro;

import android.database.sqlite.SQLiteDatabase;

public class PicAdTable
  extends BaseTable
{
  public static String type = "type";
  public static String intro = "intro";
  public static String sdkCode = "sdkcode";
  public static String imageTan = "image_tan";
  public static String size = "size";
  
  protected void createTable(SQLiteDatabase db)
  {
    db.execSQL("CREATE TABLE IF NOT EXISTS " + "pic_ad_table" + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + BaseTable.COLUMN_ID + " TEXT UNIQUE," + BaseTable.COLUMN_NAME + " TEXT," + type + " TEXT," + BaseTable.COLUMN_URL + " TEXT," + BaseTable.COLUMN_ITEM_TYPE + " TEXT," + BaseTable.COLUMN_PACKAGE + " TEXT," + intro + " TEXT," + imageTan + " TEXT," + BaseTable.COLUMN_ICON + " INTEGER," + size + " LONG," + sdkCode + " TEXT);");
  }
}
