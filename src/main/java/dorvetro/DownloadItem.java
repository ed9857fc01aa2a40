/*
 * Represents an entry of PicAdTable, built from a cursor row or a JSON object and written back
 * with toContentValues. icon, url and imageTan are encoded by AppUtil when stored and decoded when
 * read.
 */
package dorvetro;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.content.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadItem extends BaseItem {

	public String kind;
	public String sdkCode;
	public String intro;
	public String imageTan;
	public long sizeBytes;

	/**
	 * itemType is read from the row itself, whereas the JSON constructor fixes it at 1.
	 */
	public DownloadItem(Cursor cursor) {
		id = cursor.getString(cursor.getColumnIndex(PicAdTable.COLUMN_ID));
		name = cursor.getString(cursor.getColumnIndex(PicAdTable.COLUMN_NAME));
		kind = cursor.getString(cursor.getColumnIndex(PicAdTable.type));
		icon = AppUtil.decode(cursor.getString(cursor
				.getColumnIndex(PicAdTable.COLUMN_ICON)));
		url = AppUtil.decode(cursor.getString(cursor
				.getColumnIndex(PicAdTable.COLUMN_URL)));

		intro = cursor.getString(cursor.getColumnIndex(PicAdTable.intro));
		packageName = cursor.getString(cursor
				.getColumnIndex(PicAdTable.COLUMN_PACKAGE));
		sdkCode = cursor.getString(cursor.getColumnIndex(PicAdTable.sdkCode));
		imageTan = AppUtil.decode(cursor.getString(cursor
				.getColumnIndex(PicAdTable.imageTan)));
		itemType = cursor.getInt(cursor.getColumnIndex(PicAdTable.COLUMN_ITEM_TYPE));
		sizeBytes = cursor.getLong(cursor.getColumnIndex(PicAdTable.size));
	}

	/**
	 * A JSONException is caught and logged. A missing key leaves that field and every later field
	 * at its default, and the object is still returned with itemType 1, so callers never see the
	 * exception.
	 */
	public DownloadItem(JSONObject obj) {
		try {
			id = obj.getString("id");
			name = obj.getString("name");
			kind = obj.getString("type");
			icon = obj.getString("image");
			url = obj.getString("url");
			intro = obj.getString("intro");
			// packname is optional; when it is absent, packageName stays null.
			if(obj.has("packname"))
				packageName = obj.getString("packname");
			sdkCode = obj.getString("sdkcode");
			imageTan = obj.getString("image_tan");
			sizeBytes = obj.getLong("sizebytes");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		itemType = 1;
	}

	/**
	 * itemType is written along with the other fields, so the cursor constructor restores the same
	 * value instead of a fixed one.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(PicAdTable.COLUMN_ID, id);
		values.put(PicAdTable.COLUMN_NAME, name);
		values.put(PicAdTable.type, kind);
		values.put(PicAdTable.COLUMN_ICON, AppUtil.encode(icon));
		values.put(PicAdTable.COLUMN_URL, AppUtil.encode(url));

		values.put(PicAdTable.intro, intro);
		values.put(PicAdTable.COLUMN_PACKAGE, packageName);
		values.put(PicAdTable.sdkCode, sdkCode);
		values.put(PicAdTable.size, sizeBytes);
		values.put(PicAdTable.COLUMN_ITEM_TYPE, itemType);
		values.put(PicAdTable.imageTan, AppUtil.encode(imageTan));
		return values;
	}
}
