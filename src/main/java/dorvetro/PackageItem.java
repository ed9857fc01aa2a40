/*
 * Represents an entry of PackageTable, read from a cursor row or a JSON object and written back
 * with toContentValues. installed, visible and wifiAuto are stored as 1 or 0, and any other stored
 * value reads back as false. url and icon are encoded for storage and decoded on read.
 */
package dorvetro;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.content.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageItem extends BaseItem {
	public String kind;
	public String intro;
	public String sdkCode;
	/**
	 * Starts as true; only the cursor constructor changes it, so items built from JSON stay
	 * visible.
	 */
	public boolean visible = true;
	public boolean wifiAuto = false;
	public boolean installed;

	public PackageItem(Cursor cursor) {
		id = cursor.getString(cursor.getColumnIndex(PackageTable.COLUMN_ID));
		name = cursor.getString(cursor.getColumnIndex(PackageTable.COLUMN_NAME));
		kind = cursor.getString(cursor.getColumnIndex(PackageTable.type));
		url = AppUtil.decode(cursor
				.getString(cursor.getColumnIndex(PackageTable.COLUMN_URL)));
		icon = AppUtil.decode(cursor
				.getString(cursor.getColumnIndex(PackageTable.COLUMN_ICON)));
		packageName = cursor.getString(cursor.getColumnIndex(PackageTable.COLUMN_PACKAGE));

		intro = cursor.getString(cursor.getColumnIndex(PackageTable.intro));
		sdkCode = cursor.getString(cursor.getColumnIndex(PackageTable.sdkCode));
		installed = (cursor.getInt(cursor.getColumnIndex(PackageTable.installed)) == 1);
		visible = (cursor.getInt(cursor.getColumnIndex(PackageTable.visible)) == 1);
		wifiAuto = (cursor.getInt(cursor.getColumnIndex(PackageTable.wifiAuto)) == 1);
		itemType = cursor.getInt(cursor.getColumnIndex(PackageTable.COLUMN_ITEM_TYPE));
	}
	
	/**
	 * itemType comes from the caller's type argument. A JSONException is caught and logged, so a
	 * missing key leaves that field and every later field at its default, for example installed
	 * and wifiAuto false.
	 */
	public PackageItem(JSONObject object,int type) {
		try {
			id = object.getString("id");
			name = object.getString("name");
			kind = object.getString("type");
			url = object.getString("url");
			icon = object.getString("icon");
			// packname is optional; when it is absent, packageName stays null.
			if(object.has("packname"))
				packageName = object.getString("packname");
			intro = object.getString("intro");
			sdkCode = object.getString("sdkcode");
			// install and wifiauto must be numeric, and only the value 1 counts as true.
			installed = (object.getInt("install") == 1);
			wifiAuto = object.getInt("wifiauto") == 1;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		itemType = type;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(PackageTable.COLUMN_ID, id);
		values.put(PackageTable.COLUMN_NAME, name);
		values.put(PackageTable.type, kind);
		values.put(PackageTable.COLUMN_URL, AppUtil.encode(url));
		values.put(PackageTable.COLUMN_ICON, AppUtil.encode(icon));
		values.put(PackageTable.COLUMN_PACKAGE, packageName);

		values.put(PackageTable.intro, intro);
		values.put(PackageTable.sdkCode, sdkCode);
		values.put(PackageTable.installed, installed ? 1 : 0);
		values.put(PackageTable.visible, visible ? 1 : 0);
		values.put(PackageTable.wifiAuto, wifiAuto ? 1 : 0);
		values.put(PackageTable.COLUMN_ITEM_TYPE, itemType);
		return values;
	}

}
