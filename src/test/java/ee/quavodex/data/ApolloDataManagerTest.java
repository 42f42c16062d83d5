/*
 * Checks the data manager end to end through its bus. A BusEvents listener subscribes,
 * requestBaseData is sent with the tag "base", and await waits up to 10000 ms for a
 * ScheduleEventDataResp with that tag that is not from the cache. The response must carry theatre
 * areas and events, and the manager must then report event data.
 */
package ee.quavodex.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ee.quavodex.AppTestSupport;
import ee.quavodex.dto.ScheduleEventDataResp;
import ee.quavodex.request.HomeLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data manager the application creates loads the areas and events and posts them on its bus. */
@RunWith(RobolectricTestRunner.class)
public class ApolloDataManagerTest extends AppTestSupport {

    @Test
    public void baseDataArrivesOnBus() throws Exception {
        ApolloDataManager manager = ApolloDataManager.getInstance(RuntimeEnvironment.getApplication());
        BusEvents bus = new BusEvents();
        // Subscribing before the request means a response posted while the request runs is still
        // seen.
        ApolloDataManager.subscribeFragment(bus);
        manager.requestBaseData("base", HomeLoader.RequestMode.REQUEST_ALL);
        // Responses with another tag, or from the cache, are passed over by the predicate.
        ScheduleEventDataResp resp = bus.await(ScheduleEventDataResp.class, r -> "base".equals(r.getTag()) && !r.isFromCache(), 10000);
        // Unsubscribed before the assertions, so it happens whether they pass or not.
        ApolloDataManager.unsubscribeFragment(bus);
        // The failure message lists every event the bus collected.
        assertNotNull(bus.events.toString(), resp);
        assertFalse(resp.getTheatreAreas().isEmpty());
        assertFalse(resp.getEvents().isEmpty());
        assertTrue(manager.hasEventsData());
    }
}
