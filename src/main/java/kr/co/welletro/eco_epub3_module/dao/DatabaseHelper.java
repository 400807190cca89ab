/*
 * A SQLite store with one table, keyed by content id, holding the root path and the serialized
 * book data. Each method gets the database through the helper, does one operation and then closes
 * the helper, so no connection is held between calls.
 */
package kr.co.welletro.eco_epub3_module.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The viewer's store of book data, one row a book.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "eco_epub3.db";
    /**
     * Raising this runs onUpgrade, which drops and recreates the table and discards every stored
     * book.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_BOOK = "book";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // content_id is the primary key, so each book has at most one row. insertOrUpdateBook
        // relies on this for its replace.
        db.execSQL("create table " + TABLE_BOOK + " (content_id text primary key, root_path text not null, book_data text not null)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE_BOOK);
        onCreate(db);
    }

    public void insertOrUpdateBook(String contentId, String rootPath, String bookData) {
        ContentValues values = new ContentValues();
        values.put("content_id", contentId);
        values.put("root_path", rootPath);
        values.put("book_data", bookData);
        // CONFLICT_REPLACE removes an existing row with the same content id and inserts the new
        // one, so a second call overwrites both the root path and the data.
        getWritableDatabase().insertWithOnConflict(TABLE_BOOK, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        close();
    }

    public void updateBookById(String contentId, String bookData) {
        ContentValues values = new ContentValues();
        values.put("book_data", bookData);
        // Changes only book_data. When no row has this content id, zero rows are affected and no
        // row is created.
        getWritableDatabase().update(TABLE_BOOK, values, "content_id = ?", new String[] {contentId});
        close();
    }

    /** the book data of the book, or null when it is not stored */
    public String getBookDataById(String contentId) {
        Cursor cursor = getReadableDatabase().query(TABLE_BOOK, new String[] {"book_data"}, "content_id = ?",
                new String[] {contentId}, null, null, null);
        try {
            // moveToFirst is false when no row matches, which gives null. The primary key means
            // there is never more than one row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // The finally block closes the cursor and then the helper, even if reading the column
            // throws.
            cursor.close();
            close();
        }
    }
}
