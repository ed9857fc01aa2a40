package dorvetro;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Column names shared by the item tables. COLUMN_TYPE is "category" because pic_ad_table,
 * notify_table and package_table already have a "type" column of their own.
 */
public abstract class BaseTable
  implements BaseColumns
{
  /**
   * These static fields name the columns of every table, so changing one renames that column in
   * each CREATE TABLE and query.
   */
  public static String COLUMN_ID = "id";
  public static String COLUMN_NAME = "name";
  public static String COLUMN_ICON = "icon";
  public static String COLUMN_URL = "url";
  public static String COLUMN_PACKAGE = "package_name";
  public static String COLUMN_ITEM_TYPE = "item_type";
  public static String COLUMN_TYPE = "category";
  
  protected abstract void createTable(SQLiteDatabase db);
}
