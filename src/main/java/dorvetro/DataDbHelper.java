/*
 * Opens "data_db" at version 2. On first creation it builds the app's tables and seeds type_table
 * with ids -1, 1 and 2 and their names. onUpgrade does nothing, so a database that already exists
 * is left as it is.
 */
package dorvetro;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DataDbHelper
  extends SQLiteOpenHelper
{
  public DataDbHelper(Context context)
  {
    super(context, "data_db", null, 2);
  }
  
  @Override
  public void onCreate(SQLiteDatabase db)
  {
    new NotifyTable().createTable(db);
    new RecordTable().createTable(db);
    new AppTable().createTable(db);
    new PackageTable().createTable(db);
    new PicAdTable().createTable(db);
    new TypeTable().createTable(db);
    new InstalledAppTable().createTable(db);
    new PointTable().createTable(db);
    new UidTable().createTable(db);
    
    ContentValues cv = new ContentValues();
    // The id column is unique, and these rows are written only in onCreate, which runs once for a
    // new database.
    cv.put(TypeTable.typeIdColumn, -1);
    cv.put(TypeTable.nameColumn, "热门");
    db.insert("type_table", null, cv);
    
    cv = new ContentValues();
    cv.put(TypeTable.typeIdColumn, 1);
    cv.put(TypeTable.nameColumn, "软件");
    db.insert("type_table", null, cv);
    
    cv = new ContentValues();
    cv.put(TypeTable.typeIdColumn, 2);
    cv.put(TypeTable.nameColumn, "游戏");
    db.insert("type_table", null, cv);
  }
  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
  }
}
