package ee.quavodex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ee.quavodex.data.ApolloDataManager;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * Base of the job tests: the stub server runs on 127.0.0.1:8089 (ServerConfig's default) while a
 * test class runs; settle lets the app's network callbacks reach the main looper.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestSupport {

    protected static StubServer server;
    private static String jvmName;


    @BeforeClass
    public static void startServer() throws Exception {
        // Retrofit hands its callbacks to the main thread only on Android, which it knows by the
        // VM's name; the JVM's own name would leave them on OkHttp's threads. Set before the
        // app first builds Retrofit in this sandbox (kept apart by the graphics mode), and put
        // back after, for the plain JVM tests.
        jvmName = System.setProperty("java.vm.name", "Dalvik");
        server = StubServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.setProperty("java.vm.name", jvmName);
    }

    /** Each test gets a new application; the data manager made on the last one goes with it. */
    @After
    public void dropDataManager() throws Exception {
        Field instance = ApolloDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // The app's delayed posts (tab building, animations) fall due as the looper's clock moves.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The texts of the visible TextViews under view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
