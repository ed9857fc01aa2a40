package dorvetro;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.content.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The SDK's stored data on DataDbHelper's database: wall, popup, folder and notify items, download
 * tasks and the reward state per package. Every call opens the database and closes it before it
 * returns; the methods are synchronized so that one call at a time touches it.
 *
 * Reward state in point_table.last_run: 0 when the task was added, 3 while an install reward is
 * pending, otherwise the time of the last reward check.
 */
public class AppTaskStore
{
  private static final String APP_TABLE = "app_table";
  private static final String PACKAGE_TABLE = "package_table";
  private static final String INSTALLED_APP_TABLE = "installed_app_table";
  private static final String PIC_AD_TABLE = "pic_ad_table";
  private static final String NOTIFY_TABLE = "notify_table";
  private static final String TYPE_TABLE = "type_table";
  private static final String POINT_TABLE = "point_table";
  private static final String RECORD_TABLE = "record_table";
  
  /** last_run value of a pending install reward. */
  public static final long STATE_PENDING = 3L;
  
  /**
   * Wall items: clears nothing, inserts every AppItem of the list (a row with the same id is
   * replaced).
   */
  public static synchronized void saveWallData(Context context, ArrayList list)
  {
    DataDbHelper helper = new DataDbHelper(context);
    try
    {
      SQLiteDatabase db = helper.getWritableDatabase();
      db.beginTransaction();
      try
      {
        for (Object obj : list)
        {
          db.insertWithOnConflict(APP_TABLE, null, ((AppItem)obj).toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        }
        db.setTransactionSuccessful();
      }
      finally
      {
        db.endTransaction();
      }
    }
    finally
    {
      helper.close();
    }
  }
  
  public static synchronized void clearWallData(Context context)
  {
    clearTable(context, APP_TABLE);
  }
  
  /**
   * The wall categories, the type_table rows as IntStringPair in insertion order (热门, 软件, 游戏).
   */
  public static synchronized ArrayList<IntStringPair> getItems(Context context)
  {
    ArrayList<IntStringPair> list = new ArrayList<IntStringPair>();
    DataDbHelper helper = new DataDbHelper(context);
    Cursor cursor = null;
    try
    {
      SQLiteDatabase db = helper.getWritableDatabase();
      cursor = db.query(TYPE_TABLE, null, null, null, null, null, "_id");
      while (cursor.moveToNext())
      {
        list.add(new IntStringPair(cursor));
      }
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      helper.close();
    }
    return list;
  }
  
  /**
   * Wall items of one category in stored order; category -1 lists all of them.
   */
  public static synchronized ArrayList<AppItem> getItemsByCategory(Context context, int category)
  {
    String selection = null;
    String[] args = null;
    if (category != -1)
    {
      selection = AppTable.COLUMN_TYPE + " = ?";
      args = new String[] { Integer.toString(category) };
    }
    ArrayList<AppItem> list = new ArrayList<AppItem>();
    DataDbHelper helper = new DataDbHelper(context);
    Cursor cursor = null;
    try
    {
      SQLiteDatabase db = helper.getWritableDatabase();
      cursor = db.query(APP_TABLE, null, selection, args, null, null, "_id");
      while (cursor.moveToNext())
      {
        list.add(new AppItem(cursor));
      }
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      helper.close();
    }
    return list;
  }
  
  /**
   * The first wall item for the package, or null when there is none.
   */
  public static synchronized AppItem getAppItem(Context context, String packageName)
  {
    if (packageName == null)
    {
      return null;
    }
    DataDbHelper helper = new DataDbHelper(context);
    Cursor cursor = null;
    try
    {
      SQLiteDatabase db = helper.getWritableDatabase();
      cursor = db.query(APP_TABLE, null, AppTable.COLUMN_PACKAGE + " = ?", new String[] { packageName }, null, null, "_id", "1");
      if (cursor.moveToFirst())
      {
        return new AppItem(cursor);
      }
      return null;
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      helper.close();
    }
  }
  
  /**
   * The server's dateline of the last wall list, kept in the SDK prefs as key_wall_dateline.
   */
  public static void saveWallDateline(Context context, long time)
  {
    AdHelper.getPrefs(context).putValue("key_wall_dateline", Long.valueOf(time));
  }
  
  /**
   * Popup items: inserts every DownloadItem of the list into pic_ad_table.
   */
  public static synchronized void savePopupData(Context context, ArrayList list)
  {
    DataDbHelper helper = new DataDbHelper(context);
    try
    {
      SQLiteDatabase db = helper.getWritableDatabase();
      db.beginTransaction();
      try
      {
        for (Object obj : list)
        {
          db.insertWithOnConflict(PIC_AD_TABLE, null, ((DownloadItem)obj).toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        }
        db.setTransactionSuccessful();
      }
      finally
      {
        db.endTransaction();
      }
    }
    finally
    {
      helper.close();
    }
  }
  
  public static synchronized void clearPopupData(Context context)
  {
    clearTable(context, PIC_AD_TABLE);
  }
  
  public static synchronized ArrayList<DownloadItem> getDownloadItems(Context context)
  {
    ArrayList<DownloadItem> list = new ArrayList<DownloadItem>();
    DataDbHelper helper = new DataDbHelper(context);
    Cursor cursor = null;
    try
    {
      SQLiteDatabase db = helper.getWritableDatabase();
      cursor = db.query(PIC_AD_TABLE, null, null, null, null, null, "_id");
      while (cursor.moveToNext())
      {
        list.add(new DownloadItem(cursor));
      }
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      helper.close();
    }
    return list;
  }
  
  /**
   * Folder items: inserts every PackageItem of the list into package_table.
   */
  public static synchronized void saveFolderData(Context context, ArrayList list)
  {
    DataDbHelper helper = new DataDbHelper(context);
    try
    {
      SQLiteDatabase db = helper.getWritableDatabase();
      db.beginTransaction();
      try
      {
        for (Object obj : list)
        {
          db.insertWithOnConflict(PACKAGE_TABLE, null, ((PackageItem)obj).toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        }
        db.setTransactionSuccessful();
      }
      finally
      {
        db.endTransaction();
      }
    }
    finally
    {
      helper.close();
    }
  }
  
  public static synchronized void clearFolderData(Context context)
  {
    clearTable(context, PACKAGE_TABLE);
  }
  
  /**
   * Notify items: stores the item (its order field becomes show_times); a row with the same id is
   * replaced.
   */
  public static synchronized void saveResource(Context context, ResourceItem item)
  {
    DataDbHelper helper = new DataDbHelper(context);
    try
    {
      SQLiteDatabase db = helper.getWritableDatabase();
      db.insertWithOnConflict(NOTIFY_TABLE, null, item.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }
    finally
    {
      helper.close();
    }
  }
  
  /**
   * The stored notify item with this id, or null when there is none.
   */
  public static synchronized ResourceItem findResource(Context context, String id)
  {
    if (id == null)
    {
      return null;
    }
    DataDbHelper helper = new DataDbHelper(context);
    Cursor cursor = null;
    try
    {
      SQLiteDatabase db = helper.getWritableDatabase();
      cursor = db.query(NOTIFY_TABLE, null, NotifyTable.COLUMN_ID + " = ?", new String[] { id }, null, null, null, "1");
      if (cursor.moveToFirst())
      {
        return new ResourceItem(cursor);
      }
      return null;
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      helper.close();
    }
  }
  
  /**
   * Counts one more showing of the notify item with this id.
   */
  public static synchronized void updateResource(Context context, String id)
  {
    if (id == null)
    {
      return;
    }
    DataDbHelper helper = new DataDbHelper(context);
    try
    {
      SQLiteDatabase db = helper.getWritableDatabase();
      db.execSQL("UPDATE " + NOTIFY_TABLE + " SET " + NotifyTable.showTimes + " = IFNULL(" + NotifyTable.showTimes + ", 0) + 1 WHERE " + NotifyTable.COLUMN_ID + " = ?", new Object[] { id });
    }
    finally
    {
      helper.close();
    }
  }
  
  /**
   * Adds a download task for the wall item, with a point_table row at 0 for its package (an
   * existing point row is kept, so a reward already paid is not paid again). Returns the task's
   * row id, or -1 when a task for this id already exists or the insert fails.
   */
  public static synchronized long addTask(Context context, AppItem item)
  {
    if (item == null || item.id == null)
    {
      return -1L;
    }
    DataDbHelper helper = new DataDbHelper(context);
    Cursor cursor = null;
    try
    {
      SQLiteDatabase db = helper.getWritableDatabase();
      cursor = db.query(INSTALLED_APP_TABLE, new String[] { "_id" }, InstalledAppTable.COLUMN_ID + " = ?", new String[] { item.id }, null, null, null);
      boolean present = cursor.moveToFirst();
      cursor.close();
      cursor = null;
      if (present)
      {
        return -1L;
      }
      
      ContentValues values = new ContentValues();
      values.put(InstalledAppTable.COLUMN_ID, item.id);
      values.put(InstalledAppTable.COLUMN_TYPE, Integer.valueOf(item.type));
      values.put(InstalledAppTable.COLUMN_URL, AppUtil.encode(item.url));
      values.put(InstalledAppTable.COLUMN_PACKAGE, item.packageName);
      values.put(InstalledAppTable.downloadedBytes, Long.valueOf(0L));
      values.put(InstalledAppTable.totalBytes, Long.valueOf(0L));
      values.put(InstalledAppTable.versionCode, Integer.valueOf(item.version));
      values.put(InstalledAppTable.COLUMN_ITEM_TYPE, Integer.valueOf(item.itemType));
      
      long rowId;
      db.beginTransaction();
      try
      {
        rowId = db.insert(INSTALLED_APP_TABLE, null, values);
        if (rowId != -1L && item.packageName != null)
        {
          ContentValues point = new ContentValues();
          point.put(PointTable.pkgName, item.packageName);
          point.put(PointTable.lastRun, Long.valueOf(0L));
          db.insertWithOnConflict(POINT_TABLE, null, point, SQLiteDatabase.CONFLICT_IGNORE);
        }
        db.setTransactionSuccessful();
      }
      finally
      {
        db.endTransaction();
      }
      return rowId;
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      helper.close();
    }
  }
  
  /**
   * Every download task, by item id, with its state worked out by InstalledApp.
   */
  public static synchronized HashMap<String, InstalledApp> getInstalledApps(Context context)
  {
    HashMap<String, InstalledApp> map = new HashMap<String, InstalledApp>();
    PackageManager pm = context.getPackageManager();
    DataDbHelper helper = new DataDbHelper(context);
    Cursor cursor = null;
    try
    {
      SQLiteDatabase db = helper.getWritableDatabase();
      cursor = db.query(INSTALLED_APP_TABLE, null, null, null, null, null, "_id");
      while (cursor.moveToNext())
      {
        InstalledApp app = new InstalledApp(pm, cursor);
        map.put(app.id, app);
      }
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      helper.close();
    }
    return map;
  }
  
  /**
   * Records the download progress of the task with this id: the file path and the bytes done out
   * of the total.
   */
  public static synchronized void updateTask(Context context, String id, String path, long downloadedBytes, long totalBytes)
  {
    if (id == null)
    {
      return;
    }
    ContentValues values = new ContentValues();
    values.put(InstalledAppTable.path, path);
    values.put(InstalledAppTable.downloadedBytes, Long.valueOf(downloadedBytes));
    values.put(InstalledAppTable.totalBytes, Long.valueOf(totalBytes));
    DataDbHelper helper = new DataDbHelper(context);
    try
    {
      SQLiteDatabase db = helper.getWritableDatabase();
      db.update(INSTALLED_APP_TABLE, values, InstalledAppTable.COLUMN_ID + " = ?", new String[] { id });
    }
    finally
    {
      helper.close();
    }
  }
  
  /**
   * The package's last_run: 0 for a new task, 3 for a pending install reward, else the time of the
   * last reward check; -1 when the package is no task.
   */
  public static synchronized long getTaskStatus(Context context, String pkg)
  {
    if (pkg == null)
    {
      return -1L;
    }
    DataDbHelper helper = new DataDbHelper(context);
    Cursor cursor = null;
    try
    {
      SQLiteDatabase db = helper.getWritableDatabase();
      cursor = db.query(POINT_TABLE, new String[] { PointTable.lastRun }, PointTable.pkgName + " = ?", new String[] { pkg }, null, null, null);
      if (cursor.moveToFirst())
      {
        return cursor.getLong(0);
      }
      return -1L;
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      helper.close();
    }
  }
  
  /**
   * Marks the install reward of the package as pending (last_run 3); does nothing when the package
   * is no task.
   */
  public static synchronized void markTaskStarted(Context context, String pkg)
  {
    if (pkg == null)
    {
      return;
    }
    ContentValues values = new ContentValues();
    values.put(PointTable.lastRun, Long.valueOf(STATE_PENDING));
    DataDbHelper helper = new DataDbHelper(context);
    try
    {
      SQLiteDatabase db = helper.getWritableDatabase();
      db.update(POINT_TABLE, values, PointTable.pkgName + " = ?", new String[] { pkg });
    }
    finally
    {
      helper.close();
    }
  }
  
  /**
   * Consumes a pending install reward: returns 1 when one was pending, else 0, and stamps last_run
   * with the current time. Nothing changes when the package is no task.
   */
  public static synchronized int getPendingReward(Context context, String pkg)
  {
    if (pkg == null)
    {
      return 0;
    }
    DataDbHelper helper = new DataDbHelper(context);
    Cursor cursor = null;
    try
    {
      SQLiteDatabase db = helper.getWritableDatabase();
      cursor = db.query(POINT_TABLE, new String[] { PointTable.lastRun }, PointTable.pkgName + " = ?", new String[] { pkg }, null, null, null);
      if (!cursor.moveToFirst())
      {
        return 0;
      }
      long lastRun = cursor.getLong(0);
      cursor.close();
      cursor = null;
      
      ContentValues values = new ContentValues();
      values.put(PointTable.lastRun, Long.valueOf(System.currentTimeMillis()));
      db.update(POINT_TABLE, values, PointTable.pkgName + " = ?", new String[] { pkg });
      return lastRun == STATE_PENDING ? 1 : 0;
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      helper.close();
    }
  }
  
  /**
   * Logs a time in record_table.
   */
  public static synchronized void addRecord(Context context, long time)
  {
    ContentValues values = new ContentValues();
    values.put(RecordTable.time, Long.valueOf(time));
    DataDbHelper helper = new DataDbHelper(context);
    try
    {
      SQLiteDatabase db = helper.getWritableDatabase();
      db.insert(RECORD_TABLE, null, values);
    }
    finally
    {
      helper.close();
    }
  }
  
  private static void clearTable(Context context, String table)
  {
    DataDbHelper helper = new DataDbHelper(context);
    try
    {
      SQLiteDatabase db = helper.getWritableDatabase();
      db.delete(table, null, null);
    }
    finally
    {
      helper.close();
    }
  }
}
