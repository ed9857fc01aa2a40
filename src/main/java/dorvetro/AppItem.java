/*
 * Represents one app entry that can be built from an AppTable cursor row or from a JSON object,
 * and written back as ContentValues for that table. icon and url pass through AppUtil.encode when
 * stored and AppUtil.decode when read back, while the other columns are copied as they are. Every
 * constructor sets itemType to 5.
 */
package dorvetro;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.content.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppItem extends BaseItem {
	public int sdkCode;
	public String describe;
	public String intro;
	public int version;
	public String size;
	public String md5;
	public int ourself;
	public int tuijian;
	public int ifBanner;
	public int pointsPrice;
	public int coin;

	public AppItem() {
		itemType = 5;
	}

	/**
	 * Each column is looked up by name, so the query may return the columns in any order. icon and
	 * url are decoded here to match the encoding applied in toContentValues.
	 */
	public AppItem(Cursor cursor) {
		itemType = 5;
		id = cursor.getString(cursor.getColumnIndex(AppTable.COLUMN_ID));
		icon = AppUtil.decode(cursor.getString(cursor
				.getColumnIndex(AppTable.COLUMN_ICON)));
		name = cursor.getString(cursor.getColumnIndex(AppTable.COLUMN_NAME));
		describe = cursor.getString(cursor.getColumnIndex(AppTable.describe));
		size = cursor.getString(cursor.getColumnIndex(AppTable.size));
		url = AppUtil.decode(cursor.getString(cursor.getColumnIndex(AppTable.COLUMN_URL)));
		intro = cursor.getString(cursor.getColumnIndex(AppTable.intro));
		packageName = cursor.getString(cursor.getColumnIndex(AppTable.COLUMN_PACKAGE));
		md5 = cursor.getString(cursor.getColumnIndex(AppTable.md5));
		version = cursor.getInt(cursor.getColumnIndex(AppTable.version));
		sdkCode = cursor.getInt(cursor.getColumnIndex(AppTable.sdkCode));
		ifBanner = cursor.getInt(cursor.getColumnIndex(AppTable.ifBanner));
		coin = cursor.getInt(cursor.getColumnIndex(AppTable.coin));
		tuijian = cursor.getInt(cursor.getColumnIndex(AppTable.tuijian));
		type = cursor.getInt(cursor.getColumnIndex(AppTable.COLUMN_TYPE));
		pointsPrice = cursor.getInt(cursor
				.getColumnIndex(AppTable.pointsPrice));
	}

	/**
	 * Every key read here must be present, or getString throws JSONException. Numeric fields
	 * arrive as strings and go through Integer.parseInt, which throws NumberFormatException for
	 * non-numeric text.
	 */
	public AppItem(JSONObject obj) throws JSONException {
		itemType = 5;
		id = obj.getString("id");
		icon = obj.getString("icon");
		name = obj.getString("name");
		describe = obj.getString("describe");
		size = obj.getString("size");
		coin = Integer.parseInt(obj.getString("coin"));
		url = obj.getString("url");
		intro = obj.getString("intro");
		packageName = obj.getString("packagename");
		md5 = obj.getString("md5");
		version = Integer.parseInt(obj.getString("version"));
		sdkCode = Integer.parseInt(obj.getString("sdkcode"));
		ourself = Integer.parseInt(obj.getString("ourself"));
		ifBanner = Integer.parseInt(obj.getString("ifbanner"));
		tuijian = Integer.parseInt(obj.getString("tuijian"));
		type = Integer.parseInt(obj.getString("type"));
		// pointsPrice is worked out from coin rather than read: coin divided by 5, at least 1,
		// then truncated toward zero. Coin 12 gives 2.4 and stores 2, coin 3 gives 0.6, which is
		// raised to 1, and coin 0 also gives 1.
		pointsPrice = (int) Math.max(coin / 5.0f, 1f);
	}

	/**
	 * Produces the AppTable row using the same columns the cursor constructor reads, so an item
	 * written here can be read back by that constructor.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(AppTable.COLUMN_ID, id);
		values.put(AppTable.COLUMN_ICON, AppUtil.encode(icon));
		values.put(AppTable.COLUMN_NAME, name);
		values.put(AppTable.describe, describe);
		values.put(AppTable.size, size);
		values.put(AppTable.COLUMN_URL, AppUtil.encode(url));
		values.put(AppTable.intro, intro);
		values.put(AppTable.COLUMN_PACKAGE, packageName);
		values.put(AppTable.md5, md5);
		values.put(AppTable.version, version);
		values.put(AppTable.sdkCode, sdkCode);
		values.put(AppTable.ifBanner, ifBanner);
		values.put(AppTable.coin, coin);
		values.put(AppTable.tuijian, tuijian);
		values.put(AppTable.COLUMN_TYPE, type);
		values.put(AppTable.pointsPrice, pointsPrice);
		return values;
	}
}
