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
 * tasks, and the reward state of each task's package in point_table.last_run (0 when the task was
 * added, 3 while an install reward is pending, else the time of the last reward).
 */
public class AppTaskStore
{
  /** Reads one row of a query. */
  private interface RowReader
  {
    Object read(Cursor cursor);
  }
  
  private static SQLiteDatabase open(Context context)
  {
    // Every call opens its own connection and closes it when done; the synchronized methods keep
    // these from overlapping.
    return new DataDbHelper(context).getWritableDatabase();
  }
  
  /**
   * Synchronized on the class. Rows come back in _id order.
   */
  private static synchronized ArrayList query(Context context, String table, String selection, String[] args, RowReader reader)
  {
    ArrayList list = new ArrayList();
    SQLiteDatabase db = open(context);
    Cursor cursor = db.query(table, null, selection, args, null, null, "_id");
    try
    {
      while (cursor.moveToNext())
      {
        list.add(reader.read(cursor));
      }
    }
    finally
    {
      cursor.close();
      // Closed in finally, so a reader that throws still releases the cursor and database.
      db.close();
    }
    return list;
  }
  
  /** Inserts the rows; a row with the same unique id replaces the old one. */
  private static synchronized void replace(Context context, String table, ArrayList<ContentValues> rows)
  {
    SQLiteDatabase db = open(context);
    try
    {
      // Each row is its own statement with no transaction, so rows written before a failure stay
      // written.
      for (ContentValues row : rows)
      {
        // The conflict is on the unique id column.
        db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
      }
    }
    finally
    {
      db.close();
    }
  }
  
  private static synchronized void execute(Context context, String sql, Object[] args)
  {
    SQLiteDatabase db = open(context);
    try
    {
      db.execSQL(sql, args);
    }
    finally
    {
      db.close();
    }
  }
  
  private static ArrayList<ContentValues> rows(ContentValues row)
  {
    ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
    rows.add(row);
    return rows;
  }
  
  public static void saveWallData(Context context, ArrayList list)
  {
    ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
    for (Object item : list)
    {
      rows.add(((AppItem)item).toContentValues());
    }
    replace(context, "app_table", rows);
  }
  
  public static void clearWallData(Context context)
  {
    execute(context, "DELETE FROM app_table", new Object[0]);
  }
  
  /** The wall categories: 热门 (-1), 软件 (1), 游戏 (2). */
  public static ArrayList<IntStringPair> getItems(Context context)
  {
    // Each row becomes an IntStringPair through its Cursor constructor.
    return query(context, "type_table", null, null, IntStringPair::new);
  }
  
  /** Wall items of one category; -1 lists all of them. */
  public static ArrayList<AppItem> getItemsByCategory(Context context, int category)
  {
    // -1 is the 热门 tab, which shows every category.
    if (category == -1)
    {
      return query(context, "app_table", null, null, AppItem::new);
    }
    return query(context, "app_table", AppTable.COLUMN_TYPE + " = ?", new String[] { Integer.toString(category) }, AppItem::new);
  }
  
  public static AppItem getAppItem(Context context, String packageName)
  {
    ArrayList list = query(context, "app_table", AppTable.COLUMN_PACKAGE + " = ?", new String[] { packageName }, AppItem::new);
    // With several rows for one package, the first by _id wins.
    return list.isEmpty() ? null : (AppItem)list.get(0);
  }
  
  public static void saveWallDateline(Context context, long time)
  {
    AdHelper.getPrefs(context).putValue("key_wall_dateline", time);
  }
  
  public static void savePopupData(Context context, ArrayList list)
  {
    ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
    for (Object item : list)
    {
      rows.add(((DownloadItem)item).toContentValues());
    }
    replace(context, "pic_ad_table", rows);
  }
  
  public static void clearPopupData(Context context)
  {
    execute(context, "DELETE FROM pic_ad_table", new Object[0]);
  }
  
  public static ArrayList<DownloadItem> getDownloadItems(Context context)
  {
    return query(context, "pic_ad_table", null, null, DownloadItem::new);
  }
  
  public static void saveFolderData(Context context, ArrayList list)
  {
    ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
    for (Object item : list)
    {
      rows.add(((PackageItem)item).toContentValues());
    }
    replace(context, "package_table", rows);
  }
  
  public static void clearFolderData(Context context)
  {
    execute(context, "DELETE FROM package_table", new Object[0]);
  }
  
  public static void saveResource(Context context, ResourceItem item)
  {
    replace(context, "notify_table", rows(item.toContentValues()));
  }
  
  public static ResourceItem findResource(Context context, String id)
  {
    ArrayList list = query(context, "notify_table", NotifyTable.COLUMN_ID + " = ?", new String[] { id }, ResourceItem::new);
    return list.isEmpty() ? null : (ResourceItem)list.get(0);
  }
  
  /** Counts one more showing of the notify item. */
  public static void updateResource(Context context, String id)
  {
    // The count is raised inside SQL, so there is no separate read and write to race; an unknown
    // id changes nothing.
    execute(context, "UPDATE notify_table SET " + NotifyTable.showTimes + " = " + NotifyTable.showTimes + " + 1 WHERE " + NotifyTable.COLUMN_ID + " = ?", new Object[] { id });
  }
  
  /**
   * Adds the download task of a wall item and a point_table row at 0 for its package (one that
   * exists is kept). Returns the task's row id, or -1 when the item already has a task.
   */
  public static synchronized long addTask(Context context, AppItem item)
  {
    ContentValues values = new ContentValues();
    values.put(InstalledAppTable.COLUMN_ID, item.id);
    values.put(InstalledAppTable.COLUMN_TYPE, item.type);
    values.put(InstalledAppTable.COLUMN_URL, AppUtil.encode(item.url));
    values.put(InstalledAppTable.COLUMN_PACKAGE, item.packageName);
    values.put(InstalledAppTable.versionCode, item.version);
    values.put(InstalledAppTable.COLUMN_ITEM_TYPE, item.itemType);
    SQLiteDatabase db = open(context);
    try
    {
      // insert gives -1 when the unique id is already taken, so a second task for the same item
      // adds nothing.
      long id = db.insert("installed_app_table", null, values);
      if (id != -1L)
      {
        // The point row is only added for a new task. It shares the connection but not a
        // transaction, so a failure here leaves the task row in place.
        db.execSQL("INSERT OR IGNORE INTO point_table (" + PointTable.pkgName + ", " + PointTable.lastRun + ") VALUES (?, 0)", new Object[] { item.packageName });
      }
      return id;
    }
    finally
    {
      db.close();
    }
  }
  
  /** Every download task by item id, its state worked out by InstalledApp. */
  public static HashMap<String, InstalledApp> getInstalledApps(Context context)
  {
    final PackageManager pm = context.getPackageManager();
    HashMap<String, InstalledApp> map = new HashMap<String, InstalledApp>();
    for (Object app : query(context, "installed_app_table", null, null, cursor -> new InstalledApp(pm, cursor)))
    {
      // The id column is unique, so no entry is overwritten.
      map.put(((InstalledApp)app).id, (InstalledApp)app);
    }
    return map;
  }
  
  /** Records the download of a task: its file and the bytes done out of the total. */
  public static void updateTask(Context context, String id, String path, long downloadedBytes, long totalBytes)
  {
    // An unknown id updates nothing.
    execute(context, "UPDATE installed_app_table SET " + InstalledAppTable.path + " = ?, " + InstalledAppTable.downloadedBytes + " = ?, " + InstalledAppTable.totalBytes + " = ? WHERE " + InstalledAppTable.COLUMN_ID + " = ?", new Object[] { path, downloadedBytes, totalBytes, id });
  }
  
  /** The package's last_run, or -1 when the package is no task. */
  public static long getTaskStatus(Context context, String pkg)
  {
    ArrayList list = query(context, "point_table", PointTable.pkgName + " = ?", new String[] { pkg }, cursor -> cursor.getLong(cursor.getColumnIndex(PointTable.lastRun)));
    // -1 tells a package with no task apart from the states 0 and 3 and the reward times.
    return list.isEmpty() ? -1L : (Long)list.get(0);
  }
  
  /** Marks the install reward of the package as pending. */
  public static void markTaskStarted(Context context, String pkg)
  {
    setLastRun(context, pkg, 3L);
  }
  
  /**
   * Takes a pending install reward: 1 when one was pending, else 0. Stamps last_run with now.
   */
  public static synchronized int getPendingReward(Context context, String pkg)
  {
    // Synchronized so that two callers cannot both read 3. The stamp after the read makes a second
    // call give 0. A package with no row reads -1, gives 0 and stays without a row.
    long state = getTaskStatus(context, pkg);
    setLastRun(context, pkg, System.currentTimeMillis());
    return state == 3L ? 1 : 0;
  }
  
  private static void setLastRun(Context context, String pkg, long value)
  {
    execute(context, "UPDATE point_table SET " + PointTable.lastRun + " = ? WHERE " + PointTable.pkgName + " = ?", new Object[] { value, pkg });
  }
  
  /** Logs a time in record_table. */
  public static void addRecord(Context context, long time)
  {
    execute(context, "INSERT INTO record_table (" + RecordTable.time + ") VALUES (?)", new Object[] { time });
  }
}
