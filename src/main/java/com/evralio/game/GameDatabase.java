package com.evralio.game;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Text values stored by key in the game's SQLite database, such as best scores.
 */
public class GameDatabase extends SQLiteOpenHelper {
	/**
	 * SQLiteOpenHelper calls onUpgrade when this exceeds the version stored in the file.
	 */
	private static final int	VERSION	= 1;

	public GameDatabase( Context context, String name ) {
		super( context, name, null, VERSION );
	}

	@Override
	public void onCreate( SQLiteDatabase db ) {
		db.execSQL( "CREATE TABLE game_values (value_key TEXT PRIMARY KEY, value TEXT)" );
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
		// Only one version exists.
	}

	/**
	 * Returns null when nothing is stored under the key.
	 */
	public String selectValue( String key ) {
		Cursor cursor = getReadableDatabase().rawQuery( "SELECT value FROM game_values WHERE value_key = ?", new String[] { key } );
		try {
			return cursor.moveToFirst() ? cursor.getString( 0 ) : null;
		}
		finally {
			// Closed in finally, so the cursor is released even when reading fails.
			cursor.close();
		}
	}

	public void updateValue( String key, String value ) {
		// INSERT OR REPLACE on the primary key makes a second write under a key overwrite the
		// first instead of failing.
		getWritableDatabase().execSQL( "INSERT OR REPLACE INTO game_values (value_key, value) VALUES (?, ?)", new Object[] { key, value } );
	}
}
