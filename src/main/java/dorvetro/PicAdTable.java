package dorvetro;

import android.database.sqlite.SQLiteDatabase;

/**
 * Picture ads. The id is unique, image_tan holds the popup image URL, and size is stored as LONG.
 */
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
    // The icon column is INTEGER while sdkcode is TEXT, unlike the INTEGER sdkcode in
    // notify_table.
    db.execSQL("CREATE TABLE IF NOT EXISTS " + "pic_ad_table" + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + BaseTable.id + " TEXT UNIQUE," + BaseTable.name + " TEXT," + type + " TEXT," + BaseTable.url + " TEXT," + BaseTable.itemType + " TEXT," + BaseTable.packageName + " TEXT," + intro + " TEXT," + imageTan + " TEXT," + BaseTable.icon + " INTEGER," + size + " LONG," + sdkCode + " TEXT);");
  }
}
