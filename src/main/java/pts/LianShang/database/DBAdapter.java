/*
 * Keeps one SQLite table of cached text rows addressed by row id. On creation it pre-inserts empty
 * rows, so fixed ids exist before any caller writes. Callers call open(), read with select,
 * overwrite with update, and call close() when done.
 */
package pts.LianShang.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地缓存：各界面最后一次取得的数据(JSON)，断网时读出
 * 第1行首页，第2行分类，第3行商家列表
 */
public class DBAdapter {
	private static final String DB_NAME = "pts_cache.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_NAME = "pts_cache";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CONTENT = "content";
	// 建表时预留的行数，使各界面的行号固定
	private static final int ROW_COUNT = 3;

	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	public void open() {
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * 取某一行，内容在"content"列
	 */
	public Cursor select(long rowId) {
		// rowId is appended as a number. Because _id is the primary key, the cursor holds at most
		// one row.
		return db.query(TABLE_NAME, new String[] { KEY_ROWID, KEY_CONTENT },
				KEY_ROWID + "=" + rowId, null, null, null, null);
	}

	/**
	 * Appends a new row after the pre-made ones. With AUTOINCREMENT the first insert on a fresh
	 * table gets id 4, so it never lands in one of the fixed slots.
	 */
	public void insert(String content) {
		ContentValues values = new ContentValues();
		values.put(KEY_CONTENT, content);
		db.insert(TABLE_NAME, null, values);
	}

	public void update(String content, long rowId) {
		ContentValues values = new ContentValues();
		values.put(KEY_CONTENT, content);
		// Updating an id that has no row changes nothing and raises no error, so writers depend on
		// the rows made in onCreate.
		db.update(TABLE_NAME, values, KEY_ROWID + "=" + rowId, null);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + KEY_ROWID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_CONTENT
					+ " TEXT)");
			for (int i = 0; i < ROW_COUNT; i++) {
				ContentValues values = new ContentValues();
				// On a fresh table these inserts receive ids 1, 2 and 3, which keeps the row
				// numbers used by select and update stable.
				values.put(KEY_CONTENT, "");
				db.insert(TABLE_NAME, null, values);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
