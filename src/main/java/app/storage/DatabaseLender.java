/*
 * Shares one helper for the cache database across the process and counts how many times it is
 * open. Each openDatabase call made while a helper exists must be paired with close(), even when
 * the open fails. The helper is closed only when the count returns to zero.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.logging.Logger;

// synchronized container for CacheDatabaseHelper, manages opening count
public class DatabaseLender {

    private final Logger log = Logger.forTag("DatabaseLender");
    /**
     * Created on first use by getInstance. The context from that first call builds the helper, and
     * contexts passed later are ignored.
     */
    private static DatabaseLender instance;
    private CacheDatabaseHelper helper;
    /**
     * Changed only while holding the helper's lock. Example: two overlapping loads raise it to 2;
     * the first close drops it to 1 and leaves the database open, and the second reaches 0 and
     * closes the helper.
     */
    private volatile int openCount;

    private DatabaseLender(Context context) {
        helper = CacheDatabaseHelper.create(context);
        openCount = 0;
    }

    public static synchronized DatabaseLender getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseLender(context);
        }
        return instance;
    }

    public SQLiteDatabase openDatabase() {

        SQLiteDatabase openDb = null;
        if (helper == null) {
            return null;
        }

        synchronized (helper) {
            try {
                // The count is raised before opening and kept if opening throws, because the
                // caller still pairs a failed open with close().
                openCount++;
                openDb = helper.getWritableDatabase();
            } catch (Exception e) {
                log.warn("openDatabase() failed, count kept until close()");
            }
        }
        return openDb;
    }

    public void close() {
        if (helper == null) {
            log.warn("dbHelper = null @ closeDatabase(), nothing to close");
            return;
        }
        synchronized (helper) {
            openCount--;
            if (openCount == 0) {
                helper.close();
            }
        }
    }
}
