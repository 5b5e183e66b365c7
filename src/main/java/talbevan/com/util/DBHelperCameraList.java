/*
 * Creates three tables the first time the database file is opened: cameras and groups with
 * autoincrement ids, and group_cameras holding plain (group, camera) id pairs. Lookups either
 * return an open Cursor for the caller to read and close (get_camera) or build a list and close
 * the cursor here. Membership is never edited row by row. insert_group and update_group write the
 * group's name, then save_group_cameras replaces all of that group's pairs in one transaction.
 */
package talbevan.com.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import talbevan.com.Object.Camera_for_list;
import talbevan.com.Object.Group;
import talbevan.com.Object.Item_Camera;

import java.util.ArrayList;

/**
 * The app's database: the cameras (one column for each field of CameraInfo), the groups, and
 * which cameras each group holds.
 */
public class DBHelperCameraList extends SQLiteOpenHelper {
	private static final String DB_NAME = "camera_list.db";

	public DBHelperCameraList(Context context) {
		// Version 1, so onCreate runs only when the database file does not exist yet.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column has a default of '' or 0, so a row inserted with only some fields reads
		// back without nulls.
		db.execSQL("CREATE TABLE cameras (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " NAME TEXT DEFAULT '', URL TEXT DEFAULT '', PORT INTEGER DEFAULT 0,"
				+ " USER TEXT DEFAULT '', PASS TEXT DEFAULT '', USE_HTTPS INTEGER DEFAULT 0,"
				+ " BRAND_ID INTEGER DEFAULT 0, MODEL_NAME TEXT DEFAULT '', MODEL_TYPE INTEGER DEFAULT 0,"
				+ " FLAG_MOTION INTEGER DEFAULT 0, MOTION_JPEG TEXT DEFAULT '', MOTION_MJPEG TEXT DEFAULT '',"
				+ " URL_FULL_JPEG TEXT DEFAULT '', URL_FULL_MJPEG TEXT DEFAULT '', RTSP_URL TEXT DEFAULT '',"
				+ " SECOND_URL TEXT DEFAULT '', NUMS_ADDRESS INTEGER DEFAULT 0, CHANNEL INTEGER DEFAULT 0,"
				+ " IS_ONVIF INTEGER DEFAULT 0, THUMB TEXT DEFAULT '', AUDIO_ID INTEGER DEFAULT 0,"
				+ " AUDIO_URL TEXT DEFAULT '', PTZ_UP TEXT DEFAULT '', PTZ_DOWN TEXT DEFAULT '',"
				+ " PTZ_LEFT TEXT DEFAULT '', PTZ_RIGHT TEXT DEFAULT '')");
		db.execSQL("CREATE TABLE groups (ID INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT DEFAULT '')");
		// No key or uniqueness is declared here. Duplicates within a group are avoided only by
		// save_group_cameras clearing the group's rows before inserting.
		db.execSQL("CREATE TABLE group_cameras (GROUP_ID INTEGER, CAMERA_ID INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The cursor is left open for the caller to read and close. An unknown id gives an empty
	 * cursor.
	 */
	public Cursor get_camera(int id) {
		return getReadableDatabase().rawQuery("SELECT * FROM cameras WHERE ID = ?", new String[] { String.valueOf(id) });
	}

	public ArrayList<Camera_for_list> get_short_list_camera() {
		ArrayList<Camera_for_list> list = new ArrayList<Camera_for_list>();
		Cursor c = getReadableDatabase().rawQuery("SELECT ID, NAME FROM cameras ORDER BY ID", null);
		while (c.moveToNext())
			list.add(new Camera_for_list(c.getInt(0), c.getString(1)));
		c.close();
		return list;
	}

	public void update_rtsp_uri(int id, String uri) {
		getWritableDatabase().execSQL("UPDATE cameras SET RTSP_URL = ? WHERE ID = ?", new Object[] { uri, id });
	}

	/**
	 * If no group row matches, the returned Group keeps the id and name its constructor gave it.
	 */
	public Group get_group(int id) {
		Group group = new Group();
		SQLiteDatabase db = getReadableDatabase();
		String[] args = { String.valueOf(id) };
		Cursor c = db.rawQuery("SELECT ID, NAME FROM groups WHERE ID = ?", args);
		if (c.moveToFirst()) {
			group.id = c.getInt(0);
			group.setGroup_name(c.getString(1));
		}
		c.close();
		// args binds the same id in both queries.
		c = db.rawQuery("SELECT CAMERA_ID FROM group_cameras WHERE GROUP_ID = ? ORDER BY CAMERA_ID", args);
		while (c.moveToNext())
			group.cameras.add(c.getInt(0));
		c.close();
		return group;
	}

	/** Every stored group, with its id and name. */
	public ArrayList<Group> get_list_group() {
		ArrayList<Group> list = new ArrayList<Group>();
		Cursor c = getReadableDatabase().rawQuery("SELECT ID, NAME FROM groups ORDER BY ID", null);
		while (c.moveToNext()) {
			Group group = new Group();
			group.id = c.getInt(0);
			group.setGroup_name(c.getString(1));
			list.add(group);
		}
		c.close();
		return list;
	}

	/** Every camera, each marked whether the group holds it. */
	public ArrayList<Item_Camera> get_list_camera_for_manage_group(Group group) {
		ArrayList<Item_Camera> list = new ArrayList<Item_Camera>();
		for (Camera_for_list camera : get_short_list_camera())
			list.add(new Item_Camera(camera.IdCamera, camera.Cameraname, group.cameras.contains(camera.IdCamera)));
		return list;
	}

	/**
	 * Exact match on NAME, case-sensitive under SQLite's default binary collation.
	 */
	public boolean check_group_exist(String name) {
		Cursor c = getReadableDatabase().rawQuery("SELECT ID FROM groups WHERE NAME = ?", new String[] { name });
		boolean exist = c.moveToFirst();
		c.close();
		return exist;
	}

	public void insert_group(Group group) {
		ContentValues values = new ContentValues();
		values.put("NAME", group.getGroup_name());
		// The new row id is stored on the group before save_group_cameras runs, so the pairs point
		// at this row.
		group.id = (int) getWritableDatabase().insert("groups", null, values);
		save_group_cameras(group);
	}

	public void update_group(Group group) {
		getWritableDatabase().execSQL("UPDATE groups SET NAME = ? WHERE ID = ?", new Object[] { group.getGroup_name(), group.id });
		save_group_cameras(group);
	}

	private void save_group_cameras(Group group) {
		SQLiteDatabase db = getWritableDatabase();
		// The delete and the inserts commit together. If an insert throws, endTransaction runs
		// without setTransactionSuccessful and rolls back, keeping the old membership.
		db.beginTransaction();
		try {
			// Clearing first makes the list replace the old membership; e.g. a group holding {1,
			// 2} saved with {2, 3} ends with rows for 2 and 3 only.
			db.execSQL("DELETE FROM group_cameras WHERE GROUP_ID = ?", new Object[] { group.id });
			for (int camera_id : group.cameras)
				db.execSQL("INSERT INTO group_cameras (GROUP_ID, CAMERA_ID) VALUES (?, ?)", new Object[] { group.id, camera_id });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
