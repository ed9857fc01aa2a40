/*
 * Represents an entry of NotifyTable built from a cursor row or a JSON object, converted back with
 * toContentValues. itemType is always 3. icon and url are encoded for storage and decoded on read.
 */
package dorvetro;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.content.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceItem extends BaseItem {
	public String kind;
	public String intro;
	public String md5;
	public int ourself;
	public int noticeCancel;
	public int versionCode;
	public int sdkCode;
	public int order;
	public boolean wifiAuto;
	public long sizeBytes;

	public ResourceItem() {
		itemType = 3;
	}

	/**
	 * Column names differ from the field names: cancelable fills noticeCancel, showTimes fills
	 * order, and wifiDownload fills wifiAuto, where only 1 counts as true.
	 */
	public ResourceItem(Cursor cursor) {
		itemType = 3;

		id = cursor.getString(cursor.getColumnIndex(NotifyTable.COLUMN_ID));
		kind = cursor.getString(cursor.getColumnIndex(NotifyTable.type));
		icon = AppUtil.decode(cursor.getString(cursor
				.getColumnIndex(NotifyTable.COLUMN_ICON)));
		name = cursor.getString(cursor.getColumnIndex(NotifyTable.COLUMN_NAME));
		intro = cursor.getString(cursor.getColumnIndex(NotifyTable.intro));
		url = AppUtil.decode(cursor.getString(cursor.getColumnIndex(NotifyTable.COLUMN_URL)));
		packageName = cursor
				.getString(cursor.getColumnIndex(NotifyTable.COLUMN_PACKAGE));
		md5 = cursor.getString(cursor.getColumnIndex(NotifyTable.md5));
		ourself = cursor.getInt(cursor
				.getColumnIndex(NotifyTable.ourself));
		noticeCancel = cursor.getInt(cursor.getColumnIndex(NotifyTable.cancelable));
		versionCode = cursor.getInt(cursor
				.getColumnIndex(NotifyTable.versionCode));
		sdkCode = cursor.getInt(cursor
				.getColumnIndex(NotifyTable.sdkCode));
		order = cursor.getInt(cursor
				.getColumnIndex(NotifyTable.showTimes));
		wifiAuto = (cursor.getInt(cursor.getColumnIndex(NotifyTable.wifiDownload)) == 1);
	}

	/**
	 * Unlike PackageItem and DownloadItem, failures are not caught. A missing key throws
	 * JSONException, and a non-numeric value throws NumberFormatException from parseInt or
	 * parseLong, so no object is produced. The key image fills icon.
	 */
	public ResourceItem(JSONObject object) throws JSONException {
		itemType = 3;

		id = object.getString("id");
		kind = object.getString("type");
		icon = object.getString("image");
		name = object.getString("name");
		intro = object.getString("intro");
		url = object.getString("url");
		packageName = object.getString("packagename");
		md5 = object.getString("md5");
		ourself = Integer.parseInt(object.getString("ourself"));
		noticeCancel = Integer.parseInt(object.getString("notice_cancel"));
		versionCode = Integer.parseInt(object.getString("versioncode"));
		sdkCode = Integer.parseInt(object.getString("sdkcode"));
		// Only the text 1 enables wifiAuto; 0 or 2 parse without error but give false.
		wifiAuto = Integer.parseInt(object.getString("wifiauto")) == 1;
		 sizeBytes = Long.parseLong(object.getString("sizebytes"));
	}

	/**
	 * Writes the same columns the cursor constructor reads, so order goes to showTimes and
	 * wifiAuto is stored as 1 or 0.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(NotifyTable.COLUMN_ID, id);
		values.put(NotifyTable.type, kind);
		values.put(NotifyTable.COLUMN_ICON, AppUtil.encode(icon));
		values.put(NotifyTable.COLUMN_NAME, name);
		values.put(NotifyTable.intro, intro);
		values.put(NotifyTable.COLUMN_URL, AppUtil.encode(url));
		values.put(NotifyTable.COLUMN_PACKAGE, packageName);
		values.put(NotifyTable.md5, md5);
		values.put(NotifyTable.ourself, ourself);
		values.put(NotifyTable.cancelable, noticeCancel);
		values.put(NotifyTable.versionCode, versionCode);
		values.put(NotifyTable.sdkCode, sdkCode);
		values.put(NotifyTable.showTimes, order);
		values.put(NotifyTable.wifiDownload, wifiAuto ? 1 : 0);
		return values;
	}
}
