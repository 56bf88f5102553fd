/*
 * Persists the "more apps" catalogue in a local SQLite table and loads two summaries of it into
 * static fields. insertMoreApp flattens each group into one row per app, repeats the group columns
 * on every row, and replaces the whole table. getUserTarget reads the target, version and isnew
 * columns back. Both methods are synchronized on the class, so a read here cannot interleave with
 * a replacement.
 */
package com.quadalor.base.db.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadalor.item.KcMoreAppItem;
import com.quadalor.item.KcMoreAppItemList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更多应用列表的数据库存储
 */
public class KcMoreApp {

	/** 已不再标为新的应用编号 */
	public static String[] userAppList = new String[0];

	/** 已保存的应用编号与版本 */
	public static Map<String, String> userTargetList = new HashMap<String, String>();

	private static final String TABLE = "more_app";

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			// Schema version 1. A higher version would run onUpgrade, which drops the table and so
			// discards every stored row.
			super(context, "kc_more_app.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (group_id INTEGER, group_name TEXT,"
					+ " group_img TEXT, group_selected TEXT, name TEXT, icon TEXT, type TEXT,"
					+ " target TEXT, down_url TEXT, pkg_version TEXT, des TEXT, tips TEXT,"
					+ " isnew TEXT, target_type TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}

	/**
	 * 从数据库读出userAppList和userTargetList
	 */
	public static synchronized void getUserTarget(Context context) {
		SQLiteDatabase db = new DbHelper(context).getReadableDatabase();
		List<String> apps = new ArrayList<String>();
		Map<String, String> targets = new HashMap<String, String>();
		Cursor cursor = db.query(TABLE, new String[] { "target", "pkg_version", "isnew" },
				null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				// When several rows share a target, the last one read sets its version in the map,
				// while the list gains one entry for each matching row.
				targets.put(cursor.getString(0), cursor.getString(1));
				if ("n".equals(cursor.getString(2))) {
					apps.add(cursor.getString(0));
				}
			}
		} finally {
			cursor.close();
			db.close();
		}
		// The static fields are replaced with new objects only after the database is closed, so
		// callers holding the old objects keep a consistent snapshot.
		userAppList = apps.toArray(new String[apps.size()]);
		userTargetList = targets;
	}

	/**
	 * 用新列表替换已保存的列表
	 */
	public static synchronized void insertMoreApp(List<KcMoreAppItemList> list, Context context) {
		SQLiteDatabase db = new DbHelper(context).getWritableDatabase();
		db.beginTransaction();
		try {
			// Deleting inside the transaction means a failure before setTransactionSuccessful
			// rolls back to the old rows; an empty list leaves the table empty.
			db.delete(TABLE, null, null);
			for (KcMoreAppItemList group : list) {
				for (KcMoreAppItem app : group.getAppList()) {
					ContentValues values = new ContentValues();
					values.put("group_id", group.getId());
					values.put("group_name", group.getName());
					values.put("group_img", group.getImg());
					values.put("group_selected", group.getSelected());
					values.put("name", app.name);
					values.put("icon", app.icon);
					values.put("type", app.type);
					values.put("target", app.target);
					values.put("down_url", app.downUrl);
					values.put("pkg_version", app.pkgVersion);
					values.put("des", app.des);
					values.put("tips", app.tips);
					values.put("isnew", app.isNew);
					values.put("target_type", app.targetType);
					db.insert(TABLE, null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
}
