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
 * Base of the job tests: the stub server runs on ServerConfig's address (127.0.0.1:8089 unless
 * -Dquavodex.server says otherwise) while a test class runs; settle lets the app's network
 * callbacks reach the main looper.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestSupport {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(java.net.URI.create(ServerConfig.baseUrl).getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Each test gets a new application; the data manager made on the last one goes with it, and so do the
     * bus's subscribers, the screens of the last test among them. */
    @After
    public void dropDataManager() throws Exception {
        Field instance = ApolloDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field bus = ApolloDataManager.class.getDeclaredField("eventBus");
        bus.setAccessible(true);
        for (String map : new String[] {"handlersByType", "producersByType"}) {
            Field subscribers = com.squareup.otto.Bus.class.getDeclaredField(map);
            subscribers.setAccessible(true);
            ((java.util.Map<?, ?>) subscribers.get(bus.get(null))).clear();
        }
    }

    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // The app's delayed posts (tab building, animations) fall due as the looper's clock moves.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Collects what the data manager posts on its bus, in order. */
    public static class BusEvents {
        public final java.util.List<Object> events = new java.util.ArrayList<>();

        @com.squareup.otto.Subscribe
        public void onEvent(Object event) {
            events.add(event);
        }

        /** Runs the main looper until an event of the type that matches arrives, at most maxMillis; null if none. */
        public <T> T await(Class<T> type, java.util.function.Predicate<T> match, long maxMillis) throws InterruptedException {
            long end = System.currentTimeMillis() + maxMillis;
            T found;
            while ((found = last(type, match)) == null && System.currentTimeMillis() < end) {
                settle(100);
            }
            return found;
        }

        /** The last event of the type that matches, or null. */
        public <T> T last(Class<T> type, java.util.function.Predicate<T> match) {
            T found = null;
            for (Object e : events) {
                if (type.isInstance(e) && match.test(type.cast(e))) found = type.cast(e);
            }
            return found;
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
