/*
 * Stores text entries in a single-table SQLite database and reads them back as one string. open
 * must run before CreateEntery or getdata, since both use the database it opens, and close closes
 * that helper. del opens its own connection and empties the table.
 */
package org.cyberel.sing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SingMeDatabaseHelper
{
	public static final String KEY_NAME = "dataentry";
	public static final String KEY_ROWID = "_id";

	public static final String DATABASE_NAME = "history1";
	public static final String DATABASE_TABLE = "datatable";
	public static final int DATABASE_VERSION = 1;
	SQLiteDatabase db;
	private DbHelper ourhelper;
	private final Context ourcontext;
	private SQLiteDatabase ourdatabase;

	/**
	 * Creates the table on first use; an upgrade drops it with all its rows and creates it again.
	 */
	private static class DbHelper extends SQLiteOpenHelper
	{

		public DbHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// AUTOINCREMENT assigns the row ids, and the entry text may not be null.
			db.execSQL(" CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ROWID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT ," + KEY_NAME
					+ " TEXT NOT NULL" + ");");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}

	}

	public SingMeDatabaseHelper(Context c)
	{
		ourcontext = c;
	}

	public SingMeDatabaseHelper open()
	{
		ourhelper = new DbHelper(ourcontext);
		ourdatabase = ourhelper.getWritableDatabase();

		return this;
	}

	public long CreateEntery(String name)
	{
		ContentValues cv = new ContentValues();
		cv.put(KEY_NAME, name);
		// Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
		return ourdatabase.insert(DATABASE_TABLE, null, cv);
	}

	public void close()
	{
		ourhelper.close();
	}

	public String getdata()
	{
		String[] columns = new String[] { KEY_ROWID, KEY_NAME };
		Cursor c = ourdatabase.query(DATABASE_TABLE, columns, null, null, null,
				null, null);
		String result = "";
		int iname = c.getColumnIndex(KEY_NAME);

		// On an empty table the cursor counts as before the first row, so the loop does not run
		// and the result is "". Example: entries "a" then "b" give "  b@  a@".
		c.moveToLast();

		// newest entries first, each prefixed by two spaces and ended by "@"
		while (!c.isBeforeFirst())
		{
			result = result + "  " + c.getString(iname) + "@";
			c.moveToPrevious();
		}

		c.close();
		return result;

	}

	public void del()
	{
		// Opens its own helper, so this works without a prior open(); one that open() made is
		// closed first.
		if (ourhelper != null)
		{
			ourhelper.close();
		}
		ourhelper = new DbHelper(ourcontext);
		ourdatabase = ourhelper.getWritableDatabase();
		ourdatabase.execSQL("DELETE FROM " + DATABASE_TABLE + ";");
	}
}
