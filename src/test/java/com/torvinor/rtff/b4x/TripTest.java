package com.torvinor.rtff.b4x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.location.LocationManager;
import android.provider.Settings;

import com.torvinor.rtff.server.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TripTest {
    Start phone = new Start();

    @Before
    public void open() throws Exception {
        phone.open();
    }

    LocationManager gps() {
        return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    }

    /** Job 2: a trip runs the tracker in the foreground and its fixes reach the page; End trip stops it. */
    @Test
    public void startAndEndATrip() throws Exception {
        phone.act("tap Start trip");
        Notification n = shadowOf(tracker.mostCurrent).getLastForegroundNotification();
        assertEquals("Watching for the next town.", shadowOf(n).getContentText().toString());
        assertTrue(phone.shows("Waiting for GPS"));
        assertTrue(phone.shows("End trip"));
        phone.act("fix 41.0 -97.95 20");
        assertTrue(phone.shows("GPS ±20 m"));
        phone.act("tap End trip");
        assertTrue(phone.shows("GPS off"));
        assertTrue(phone.shows("Start trip"));
        assertTrue(shadowOf(gps()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals(null, tracker.mostCurrent);
    }

    /** Job 2's refusals: no location permission, or location turned off, leave the trip off. */
    @Test
    public void aTripNeedsLocation() throws Exception {
        phone.allow = false;
        phone.act("tap Start trip");
        assertTrue(phone.shows("Road Trip Fun Facts needs your location to know which town you're in. Allow it in Settings, then start the trip again."));
        assertTrue(phone.shows("Start trip"));
        assertEquals(null, tracker.mostCurrent);

        phone.allow = true;
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        phone.act("tap Start trip");
        assertEquals("Turn on Location, then start the trip again.", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(phone.activity).getNextStartedActivity().getAction());
        assertTrue(phone.shows("Start trip"));
    }

    /** Job 2: turning the phone during a trip keeps the page and its trip; the next town is still entered. */
    @Test
    public void aTripSurvivesATurnedPhone() throws Exception {
        phone.act("tap Start trip");
        phone.act("fix 41.0 -98.25 9");
        RuntimeEnvironment.setQualifiers("+land");
        phone.screen.configurationChange();
        phone.activity = phone.screen.get();
        phone.act("wait 9");
        assertTrue(phone.shows("Harlow Springs"));
        assertTrue(phone.shows("End trip"));
        phone.act("fix 41.0 -98.12 9");
        phone.act("fix 41.0 -98.121 9");
        assertTrue(phone.shows("Cedar Bend"));
    }

    /** Job 3: which fixes ask the server where the car is. */
    @Test
    public void fixesAreFilteredBeforeTheyAskTheServer() throws Exception {
        phone.act("tap Start trip");
        phone.act("fix 41.0 -97.97 300");
        assertTrue(phone.shows("GPS ±300 m"));
        assertTrue(phone.shows("Finding your town…"));
        phone.act("fix 41.0 -98.03 15");
        assertTrue(phone.shows("On the open road"));
        // On the open road a new lookup needs 8 s since the last one and 1500 m from it: the fixes
        // below are inside Millbrook, the first too soon, the second too near.
        phone.act("fix 41.0 -98.0 15");
        phone.act("wait 9");
        phone.act("fix 41.0 -98.016 15");
        assertTrue(phone.shows("On the open road"));
        phone.act("fix 41.0 -98.001 15");
        assertTrue(phone.shows("Millbrook"));
        // Leaving the fence needs two fixes in a row outside it; one inside starts the count again.
        phone.act("wait 9");
        phone.act("fix 41.0 -98.03 15");
        phone.act("fix 41.0 -98.0 15");
        phone.act("fix 41.0 -98.03 15");
        assertTrue(phone.shows("Millbrook"));
        phone.act("fix 41.0 -98.031 15");
        assertTrue(phone.shows("On the open road"));
    }

    /** Job 3: a failed lookup shows its error, and the next good one clears it. */
    @Test
    public void aFailedLookupShowsItsError() throws Exception {
        int port = URI.create(phone.server.base()).getPort();
        phone.server.stop();
        phone.act("tap Start trip");
        phone.act("fix 41.0 -97.95 20");
        assertTrue(phone.shows("Couldn't reach the server."));
        phone.server = Server.start(port, Path.of("stubs/server/towns.json"));
        phone.act("wait 9");
        phone.act("fix 41.0 -97.93 20");
        assertFalse(phone.shows("Couldn't reach the server."));
        assertTrue(phone.shows("On the open road"));
    }

    /** Job 5: the open road shows the county and the region (no country for the US), or "Between towns". */
    @Test
    public void theOpenRoadShowsWhereTheCarIs() throws Exception {
        phone.act("tap Start trip");
        phone.act("fix 41.0 -97.95 20");
        assertTrue(phone.shows("On the open road"));
        assertTrue(phone.shows("Sandhill County"));
        assertTrue(phone.shows("Nebraska"));
        assertFalse(phone.texts().toString().contains("United States"));
        phone.act("wait 9");
        phone.act("fix 41.0 -98.0 20");
        phone.act("wait 9");
        phone.act("fix 41.5 -99.0 20");
        phone.act("fix 41.5 -99.001 20");
        assertTrue(phone.shows("Between towns"));
    }
}
