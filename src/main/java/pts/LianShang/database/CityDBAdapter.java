/*
 * Wraps one SQLite table of regions whose rows point to a parent by id. The table is filled from a
 * bundled comma-separated asset only when the database file is first created. Callers construct
 * the adapter and call open() before select or selectById. They should call close() when done.
 * Queries return raw Cursors, and each Cursor is the caller's to close.
 */
package pts.LianShang.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 省市区表：列 id、上级id、名称，省的上级id为"0"
 * 建库时从assets/city.txt(每行 id,上级id,名称)载入
 */
public class CityDBAdapter {
	private static final int DB_VERSION = 1;
	private static final String DATA_FILE = "city.txt";
	public static final String KEY_ID = "id";
	public static final String KEY_PARENT_ID = "parent_id";
	public static final String KEY_NAME = "name";

	private String tableName;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	/**
	 * Only stores the table name and builds the helper; nothing is read or created until open()
	 * calls getWritableDatabase.
	 */
	public CityDBAdapter(Context context, String dbName, String tableName) {
		this.tableName = tableName;
		dbHelper = new DatabaseHelper(context, dbName);
	}

	public void open() {
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * 取某地区的下级：列0 id，列1 上级id，列2 名称
	 */
	public Cursor select(String parentId) {
		// Rows come back sorted by id, and parentId is passed as a bound argument rather than
		// pasted into the SQL. An unknown parent gives an empty cursor.
		return db.query(tableName, new String[] { KEY_ID, KEY_PARENT_ID,
				KEY_NAME }, KEY_PARENT_ID + "=?", new String[] { parentId },
				null, null, KEY_ID);
	}

	/**
	 * 取地区本身：列0 id，列1 上级id，列2 名称
	 */
	public Cursor selectById(String id) {
		return db.query(tableName, new String[] { KEY_ID, KEY_PARENT_ID,
				KEY_NAME }, KEY_ID + "=?", new String[] { id }, null, null, null);
	}

	private class DatabaseHelper extends SQLiteOpenHelper {
		private Context context;

		DatabaseHelper(Context context, String dbName) {
			super(context, dbName, null, DB_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The table name is concatenated into the SQL, so it must be a valid identifier.
			// onCreate runs only when the database file does not exist yet.
			db.execSQL("CREATE TABLE " + tableName + " (" + KEY_ID
					+ " INTEGER PRIMARY KEY, " + KEY_PARENT_ID + " INTEGER, "
					+ KEY_NAME + " TEXT)");
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						context.getAssets().open(DATA_FILE), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					String[] item = line.trim().split(",");
					// Only lines that split into exactly three fields are inserted. A blank line,
					// or a name containing a comma (which gives four fields), is skipped silently.
					if (item.length == 3) {
						ContentValues values = new ContentValues();
						values.put(KEY_ID, item[0]);
						values.put(KEY_PARENT_ID, item[1]);
						values.put(KEY_NAME, item[2]);
						db.insert(tableName, null, values);
					}
				}
				reader.close();
			} catch (IOException e) {
				// On a read failure the table keeps the rows inserted so far. Creation still
				// completes normally, so the load is not retried on the next open.
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops every row and reloads the whole table from the asset.
			db.execSQL("DROP TABLE IF EXISTS " + tableName);
			onCreate(db);
		}
	}
}
