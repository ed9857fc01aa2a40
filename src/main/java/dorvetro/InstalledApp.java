/*
 * Builds an app's download record from an InstalledAppTable row and works out a badge status from
 * the downloaded file and the PackageManager. The second constructor copies only the identifying
 * fields of another item, leaving path, sizes and status at their defaults.
 */
package dorvetro;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.android.content.util.AppUtil;
import com.android.content.view.StateBadgeView;

import java.io.File;

public class InstalledApp extends BaseItem {
	public String path;
	public long expectedSize;
	public long downloadedBytes;
	public boolean downloaded;
	public int versionCode;
	public int status;
	public boolean checked = false;
	
	public InstalledApp(PackageManager pm, Cursor cursor) {
		id = cursor.getString(cursor.getColumnIndex(InstalledAppTable.COLUMN_ID));
		type = cursor.getInt(cursor.getColumnIndex(InstalledAppTable.COLUMN_TYPE));
		url = AppUtil.decode(cursor
				.getString(cursor.getColumnIndex(InstalledAppTable.COLUMN_URL)));
		packageName = cursor.getString(cursor.getColumnIndex(InstalledAppTable.COLUMN_PACKAGE));
		path = cursor.getString(cursor.getColumnIndex(InstalledAppTable.path));
		downloadedBytes = cursor.getLong(cursor.getColumnIndex(InstalledAppTable.downloadedBytes));
		expectedSize = cursor.getLong(cursor.getColumnIndex(InstalledAppTable.totalBytes));
		versionCode = cursor.getInt(cursor.getColumnIndex(InstalledAppTable.versionCode));
		itemType = cursor.getInt(cursor.getColumnIndex(InstalledAppTable.COLUMN_ITEM_TYPE));

		// new File(null) would throw NullPointerException, so a null path is replaced before the
		// file check.
		if (path == null)
			path = "";
		File file = new File(path);
		if (file.exists() && file.length() > 0) {
			// The download counts as complete only when at least the expected number of bytes
			// arrived and that expected number is positive; expectedSize 0 is always incomplete.
			if (downloadedBytes >= expectedSize && expectedSize > 0)
				downloaded = true;
			else{				
				downloaded = false;
				status = StateBadgeView.STATE_INCOMPLETE;
			}
		}
		
		// A launch intent means the app is installed. If it is not installed, status becomes
		// INSTALL. If the stored versionCode is higher than the installed one, for example 12
		// against 10, it becomes UPDATE. Otherwise it becomes OPEN, which replaces an INCOMPLETE
		// status.
		Intent it = pm.getLaunchIntentForPackage(packageName);
		
		if (downloaded || it != null) {
			if(it == null)
				status = StateBadgeView.STATE_INSTALL;
			else if(versionCode > AppUtil.getVersionCode(pm, packageName))
				status = StateBadgeView.STATE_UPDATE;
			else
				status = StateBadgeView.STATE_OPEN;
		}
	}
	
	public InstalledApp(BaseItem baseItem){
		this.id = baseItem.id;
		this.type = baseItem.type;
		this.url = baseItem.url;
		this.packageName = baseItem.packageName;
		itemType = baseItem.itemType;
	}
}
