/*
 * Creates and opens the SQLite file behind the key-value cache at schema version 1. onCreate
 * builds the table and its index only when the file does not exist yet. The upgrade and downgrade
 * callbacks leave the existing schema and data as they are.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.logging.Logger;

public class CacheDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "cache_data";
    private static final int DB_VERSION = 1;
    /**
     * _id is the row key, expires_at holds the expiry in epoch milliseconds and data holds the
     * stored bytes.
     */
    public static String createTableSql = "CREATE TABLE storage (_id INTEGER(8) PRIMARY KEY ASC, key VARCHAR(255) NOT NULL, version VARCHAR(255), expires_at INTEGER(8), data BLOB)";

    /**
     * Makes each key and version pair unique, which StorageAccess relies on for its
     * update-or-insert.
     */
    public static String createIndexSql = "CREATE UNIQUE INDEX type_key_index ON storage (key, version)";

    public CacheDatabaseHelper(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
        Logger.forClass(CacheDatabaseHelper.class);
    }

    /**
     * Always uses the fixed cache_data file name.
     */
    public static CacheDatabaseHelper create(Context context){
        return new CacheDatabaseHelper(context, DB_NAME);
    }

    /**
     * Overriding this replaces SQLiteOpenHelper's default, which throws when the stored version is
     * newer than DB_VERSION.
     */
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion,
                            final int newVersion) {
        /**
         * If a downgrade happens, just do nothing
         */
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
        db.execSQL(createIndexSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
