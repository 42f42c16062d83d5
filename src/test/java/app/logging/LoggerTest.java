package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void lineReachesAndroidLogAtSetLevelOnly() {
        Logger.setLoggerClass(AndroidLogger.class);
        Logger.setLevel(Log.INFO);
        Logger log = Logger.forClass(LoggerTest.class);
        log.debug("below the level");
        log.info("at the level");

        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("LoggerTest");
        assertEquals(1, items.size());
        assertEquals(Log.INFO, items.get(0).type);
        assertEquals("at the level", items.get(0).msg);
    }

    @Test
    public void deleteExpiredRemovesExpiredLogFileAndKeepsFreshOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DefaultLogger.setup(context, "test.logs");
        CompositeLogger.setLoggers(new Class[]{AndroidLogger.class, StorageUtils.class}); // as QuavoDexApplication does
        Logger.setLoggerClass(CompositeLogger.class);
        Logger.setLevel(Log.VERBOSE);
        Logger.forTag("T").info("a line");
        File fresh = new File(StorageUtils.getDirectory(), StorageUtils.getFileName());
        File expired = new File(context.getFilesDir(), "test.logs_mobilog_20000101.log");
        new FileOutputStream(expired).close();
        expired.setLastModified(System.currentTimeMillis() - 40 * DAY);

        StorageUtils.deleteExpired(context.getFilesDir(), new ExpiredFileFinder(31 * DAY));

        assertFalse(expired.exists());
        assertTrue(fresh.exists());
    }
}
