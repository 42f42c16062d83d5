/*
 * Stores byte blobs in the storage table under a key and version pair, with an optional expiry in
 * epoch milliseconds. Every public method borrows the database from the shared lender and gives it
 * back through close(), either in a finally block or on the null-database path, which keeps the
 * lender's count balanced. An expires_at of zero or less means the row never expires. Positive
 * values are compared with the current clock both when reading and when purging.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.logging.Logger;
import app.util.UiUtils;

public class StorageAccess {

    private final Logger log = Logger.forTag("DatabaseWrapper");
    private final DatabaseLender lender;


    public StorageAccess(Context context) {
        lender = DatabaseLender.getInstance(context);
    }


    /**
     * Reports whether the query finds at least one row, and a null database counts as no row. The
     * cursor is closed before returning.
     */
    private boolean hasRow(SQLiteDatabase db, String source, String selection, String[] selectionArgs) {
        if(db == null) return false;
        boolean hasRow = false;
        Cursor c = db.query(source, null, selection, selectionArgs, null, null, null);
        if (c != null) {
            hasRow = c.moveToFirst();
            c.close();
        }
        return hasRow;
    }

    /**
     * Returns null when the database cannot be opened, when no live row matches, or when the query
     * throws.
     */
    public byte[] loadObject(String key, String version) {
        UiUtils.companion.checkMethodName("loadObject");
        SQLiteDatabase db = lender.openDatabase();
        if(db == null){
            lender.close();
            log.error("loadObject: SQLiteDatabase == null!");
            return null;
        }

        byte[] result = null;
        Cursor c = null;
        try {
            // Only live rows match. With the clock at 2000, a row whose expires_at is 0 or 2500 is
            // returned and one at 1500 is not. The unique key-version index allows at most one
            // match.
            c = db.query(
                    "storage",
                    new String[]{"data"},
                    "key = ? AND version = ? AND (expires_at <= 0 OR expires_at >= ?)",
                    new String[]{key, version, String.valueOf(System.currentTimeMillis())},
                    null, null, null);
            if (c != null && c.moveToFirst()) {
                result = c.getBlob(c.getColumnIndex("data"));
            }
            UiUtils.companion.closeQuietly(c);
        } catch (Exception e) {
            log.logError(e, "loadObject");
        } finally {
            lender.close();
        }
        return result;
    }

    public void removeExpiredObjects() {
        UiUtils.companion.checkMethodName("removeExpiredObjects");
        SQLiteDatabase db = lender.openDatabase();
        if(db == null){
            lender.close();
            log.error("removeExpiredObjects: SQLiteDatabase == null!");
            return;
        }

        try {
            // Deletes exactly the rows that loadObject treats as expired; rows whose expiry is
            // zero or negative are kept.
            int affectedRows = db.delete("storage",
                    "expires_at > 0 AND expires_at < ?",
                    new String[]{String.valueOf(System.currentTimeMillis())});
            log.info("removeExpiredObjects: " + affectedRows + " objects deleted");
        } catch (Exception e) {
            log.logError(e, "removeExpiredObjects");
        } finally {
            lender.close();
        }
    }


    /**
     * An empty key or version, or null data, returns before the database is opened, so no close()
     * is needed on that path.
     */
    public void saveObject(String key, String version, long expiresAt, byte[] data) {
        UiUtils.companion.checkMethodName("saveObject");
        if(TextUtils.isEmpty(key) || data == null || TextUtils.isEmpty(version)){
            log.error("saveObject: not enough params");
            return;
        }
        SQLiteDatabase db = lender.openDatabase();
        if(db == null){
            lender.close();
            log.error("saveObject: SQLiteDatabase == null!");
            return;
        }

        try {
            final ContentValues cv = new ContentValues();
            cv.put("key", key);
            cv.put("version", version);
            // An expiresAt of zero or less stores a row that never expires.
            cv.put("expires_at", Long.valueOf(expiresAt));
            cv.put("data", data);

            String where = "key= ? AND version = ?";
            String[] whereArgs = new String[]{key, version};
            // Updates when the key-version pair already exists and inserts otherwise, because the
            // unique index would reject a second insert for the same pair.
            if (hasRow(db, "storage", where, whereArgs)) {
                db.update("storage", cv, where, whereArgs);
            } else {
                db.insert("storage", null, cv);
            }
        } catch (Exception e) {
            log.logError(e, "saveObject");
        } finally {
            lender.close();
        }
    }


}
