/*
 * Keeps one SQLite database with three tables: an artist cache of JSON keyed by name with a save
 * time, favourite songs with their JSON, and the ids of answered polls. getInstance hands out one
 * shared helper. Every table method reads the database field that openDB sets, so callers open
 * before use and close after. All public table methods are synchronized on that one instance, so
 * UI and background threads don't interleave their queries.
 */
package com.dorvanix.unicornradio.assets;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite database: the artist artwork cache (used by FetchArtistJSON), the favourite
 * songs and the answered polls. openDB()/closeDB() calls are counted, so the database stays open
 * while any caller (UI or background thread) still uses it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "unicornradio.db";
    /**
     * Raising this version runs onUpgrade, which drops and recreates every table, so cached
     * artists, favourites and answered polls are all lost.
     */
    private static final int DATABASE_VERSION = 1;

    // the artist cache keeps this many artists, FetchArtistJSON drops the oldest when full
    private static final int MAX_ARTISTS = 100;

    private static final String TABLE_ARTISTS = "artists";
    private static final String ARTIST_ID = "_id";
    private static final String ARTIST_NAME = "artist_name";
    private static final String ARTIST_JSON = "artist_json";
    private static final String ARTIST_SAVED_AT = "saved_at";

    private static final String TABLE_SONGS = "songs";
    private static final String SONG_ID = "_id";
    private static final String SONG_NAME = "song_name";
    private static final String SONG_JSON = "song_json";

    private static final String TABLE_POLLS = "polls";
    private static final String POLL_ID = "poll_id";

    /**
     * Set once by getInstance and then kept for the life of the process.
     */
    private static DatabaseHelper instance;

    /**
     * Null until openDB succeeds and again after the last closeDB; the table methods use it
     * directly.
     */
    private SQLiteDatabase database;
    /**
     * Number of openDB calls not yet matched by closeDB on the current connection.
     */
    private int openCount;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Uses the application context, so the shared instance doesn't keep an Activity alive. It is
     * synchronized, so two threads can't each create one.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // artist_name and song_name are UNIQUE. This is what lets saveArtist and insertSongToDB
        // replace a row instead of adding a duplicate.
        db.execSQL("CREATE TABLE " + TABLE_ARTISTS + " ("
                + ARTIST_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ARTIST_NAME + " TEXT NOT NULL UNIQUE, "
                + ARTIST_JSON + " TEXT, "
                + ARTIST_SAVED_AT + " INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_SONGS + " ("
                + SONG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + SONG_NAME + " TEXT NOT NULL UNIQUE, "
                + SONG_JSON + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_POLLS + " ("
                + POLL_ID + " TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ARTISTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SONGS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POLLS);
        onCreate(db);
    }

    /**
     * Opens the database (or counts one more user of the open one).
     * @return true if the database can be used
     */
    public synchronized boolean openDB() {
        try {
            // getWritableDatabase creates or upgrades the file on first use. The count restarts at
            // zero whenever a fresh connection is taken, so counts from a closed connection don't
            // carry over.
            if (database == null || !database.isOpen()) {
                database = getWritableDatabase();
                openCount = 0;
            }
            openCount++;
            return true;
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getSimpleName(), "openDB failed", e);
            return false;
        }
    }

    /**
     * Closes the database when the last user closes it.
     */
    public synchronized void closeDB() {
        // Extra closeDB calls leave the count at zero instead of going negative. At zero, the
        // helper's close() ends the connection and database is cleared, so the next openDB reopens
        // it.
        if (openCount > 0) {
            openCount--;
        }
        if (openCount == 0 && database != null) {
            close();
            database = null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Artist cache, keyed by the URL-encoded artist name
    // ---------------------------------------------------------------------------------------

    public synchronized boolean isArtistExist(String artistName) {
        return count(TABLE_ARTISTS, ARTIST_NAME + "=?", new String[]{artistName}) > 0;
    }

    /**
     * Returns the stored JSON, or null when the artist has no row, the JSON column is null, or the
     * query fails.
     */
    public synchronized String getArtistFromDatabase(String artistName) {
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_ARTISTS, new String[]{ARTIST_JSON}, ARTIST_NAME + "=?",
                    new String[]{artistName}, null, null, null);
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Only updates an existing row and refreshes its save time. It returns false when no row has
     * that name, so a new artist has to go through saveArtist.
     */
    public synchronized boolean updateArtistWithJSON(String artistName, String json) {
        try {
            ContentValues values = new ContentValues();
            values.put(ARTIST_JSON, json);
            values.put(ARTIST_SAVED_AT, System.currentTimeMillis());
            return database.update(TABLE_ARTISTS, values, ARTIST_NAME + "=?", new String[]{artistName}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized boolean isArtistTableFull() {
        // Counts every row; at 100 or more the cache counts as full.
        return count(TABLE_ARTISTS, null, null) >= MAX_ARTISTS;
    }

    /**
     * @return the id of the artist saved or updated longest ago, null if none
     */
    public synchronized String getOldestArtist() {
        Cursor cursor = null;
        try {
            // Ordering by saved_at and then _id picks the oldest save, with the lower id winning a
            // tie. The value returned is the _id that deleteArtist expects, not the artist name.
            cursor = database.query(TABLE_ARTISTS, new String[]{ARTIST_ID}, null, null, null, null,
                    ARTIST_SAVED_AT + " ASC, " + ARTIST_ID + " ASC", "1");
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public synchronized boolean deleteArtist(String artistId) {
        try {
            return database.delete(TABLE_ARTISTS, ARTIST_ID + "=?", new String[]{artistId}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * With CONFLICT_REPLACE, an existing row with the same name is deleted and a new one is
     * inserted. The new row gets a new _id and the current time, which makes it the newest entry
     * for getOldestArtist.
     */
    public synchronized boolean saveArtist(String artistName, String json) {
        try {
            ContentValues values = new ContentValues();
            values.put(ARTIST_NAME, artistName);
            values.put(ARTIST_JSON, json);
            values.put(ARTIST_SAVED_AT, System.currentTimeMillis());
            return database.insertWithOnConflict(TABLE_ARTISTS, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized void clearArtistTable() {
        try {
            database.delete(TABLE_ARTISTS, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Favourite songs, keyed by "Artist - Title"
    // ---------------------------------------------------------------------------------------

    public synchronized boolean isSongInSongsTable(String songName) {
        return count(TABLE_SONGS, SONG_NAME + "=?", new String[]{songName}) > 0;
    }

    public synchronized boolean insertSongToDB(String songName, String songJson) {
        try {
            ContentValues values = new ContentValues();
            values.put(SONG_NAME, songName);
            // the list parses song_json, so a song without artwork gets an empty object
            values.put(SONG_JSON, songJson == null ? "{}" : songJson);
            // Replacing an existing song removes its row and inserts a new one with a higher _id,
            // so re-adding a song moves it to the top of getAllSongsFromTable.
            return database.insertWithOnConflict(TABLE_SONGS, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @return the favourite songs, newest first, each with "song_name" and "song_json"
     */
    public synchronized List<ContentValues> getAllSongsFromTable() {
        // Always returns a list, never null. The list is empty when the table is empty or the
        // query fails at once, and it keeps the rows already read if the query fails part way.
        List<ContentValues> songs = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_SONGS, new String[]{SONG_NAME, SONG_JSON}, null, null, null, null,
                    SONG_ID + " DESC");
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put(SONG_NAME, cursor.getString(0));
                values.put(SONG_JSON, cursor.getString(1));
                songs.add(values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return songs;
    }

    /**
     * Returns false when no song has that name or the delete fails.
     */
    public synchronized boolean deleteSong(String songName) {
        try {
            return database.delete(TABLE_SONGS, SONG_NAME + "=?", new String[]{songName}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Answered polls
    // ---------------------------------------------------------------------------------------

    public synchronized boolean insertPollIdToPollsTable(String pollId) {
        try {
            ContentValues values = new ContentValues();
            values.put(POLL_ID, pollId);
            // CONFLICT_IGNORE leaves an existing poll id row as it is, so answering a poll twice
            // still keeps one row.
            return database.insertWithOnConflict(TABLE_POLLS, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized boolean isPollInTable(String pollId) {
        return count(TABLE_POLLS, POLL_ID + "=?", new String[]{pollId}) > 0;
    }

    /**
     * Runs SELECT COUNT(*) with the given filter; a null selection counts the whole table. Any
     * error yields 0, so isArtistExist, isSongInSongsTable and isPollInTable report false and
     * isArtistTableFull reports not full rather than throwing.
     */
    private long count(String table, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = database.query(table, new String[]{"COUNT(*)"}, selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }
}
