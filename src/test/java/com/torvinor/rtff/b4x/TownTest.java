/*
 * Robolectric tests for entering towns during a trip: the town page, the spoken announcement,
 * sponsor buttons, fact browsing and fact reports. open() starts a trip before each test, and
 * CEDAR_BEND is the location fix that enters Cedar Bend. restart() replaces the server with one on
 * the same port whose towns data has text replaced, so a test can change or break a town while the
 * app keeps the same server address. factIds(), storedBadges() and vehicle() let tests compare the
 * facts kept in the app's store with those on the server.
 */
package com.torvinor.rtff.b4x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import com.torvinor.rtff.server.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TownTest {
    static final String CEDAR_BEND = "fix 41.0 -98.12 12";
    Start phone = new Start();

    @Before
    public void open() throws Exception {
        phone.open();
        phone.act("tap Start trip");
    }

    boolean canTap(String text) {
        try {
            // target throws IllegalStateException or returns null when nothing tappable has the
            // text; both count as not tappable.
            return phone.target(text, false) != null;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Restarts the server on its port with the data file changed by the replacements. */
    void restart(String... replace) throws Exception {
        // The same port keeps the base URL the app stored valid after the restart.
        int port = URI.create(phone.server.base()).getPort();
        phone.server.stop();
        // The path is relative to the working directory the tests run in.
        String data = Files.readString(Path.of("stubs/server/towns.json"));
        // Replacements come in pairs, old then new, each replacing every occurrence and applied in
        // order. An odd count throws ArrayIndexOutOfBoundsException, and no arguments leave the
        // data unchanged.
        for (int i = 0; i < replace.length; i += 2) {
            data = data.replace(replace[i], replace[i + 1]);
        }
        Path file = Files.createTempFile("towns", ".json");
        Files.writeString(file, data);
        phone.server = Server.start(port, file);
    }

    /** The ids of the facts kept in a badge's "facts" list. */
    static String factIds(List<?> badges, String key) {
        for (Object b : badges) {
            if (key.equals(((Map<?, ?>) b).get("key"))) {
                StringBuilder ids = new StringBuilder();
                for (Object f : (List<?>) ((Map<?, ?>) b).get("facts")) {
                    // Number accepts whatever numeric type the JSON produced; ids are joined with
                    // spaces, e.g. "201 202".
                    ids.append(((Number) ((Map<?, ?>) f).get("id")).intValue()).append(' ');
                }
                return ids.toString().trim();
            }
        }
        // Null when no badge has the key.
        return null;
    }

    List<?> storedBadges() throws Exception {
        // The app's own copy, read from its store rather than from the server.
        return (List<?>) store._getlist(phone.activity.activityBA, "badges").getObject();
    }

    Server.Vehicle vehicle() throws Exception {
        return phone.server.vehicle(store._vehicleid(phone.activity.activityBA));
    }

    /** Job 4: entering a town shows its header, badge, first fact, sponsor and coupons, and speaks it all. */
    @Test
    public void enteringATownShowsAndSpeaksIt() throws Exception {
        phone.act(CEDAR_BEND);
        assertTrue(phone.texts().toString(), phone.texts().containsAll(List.of("🎟 2 coupons received", "Now entering",
                "Cedar Bend", "Nebraska · Pop. 860 (2020)", "New badge: Cedar Bend · 1 collected", "Nature",
                "A bend in the river", "The town is named for the cedar trees on a bend of the river just north of Main Street.",
                "1 of 3", "Report a problem with this fact",
                "Fun facts in Cedar Bend brought to you by the Bend Diner, open daily on Main Street.", "Call", "Map",
                "Directions", "Already on a route? Tap Map, then Add stop in your maps app to keep it.", "Badges (1)")));
        // Lets the chime finish so the whole announcement has been spoken.
        phone.act("wait 3");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Welcome to Cedar Bend! Population 860. New badge earned. Here's a fun fact. A bend in the river. "
                + "The town is named for the cedar trees on a bend of the river just north of Main Street. "
                + "Fun facts in Cedar Bend brought to you by the Bend Diner, open daily on Main Street. "
                + "Our sponsors Bend Diner and Bend Fuel Stop left you 2 coupons. They're under your Cedar Bend badge.",
                shadowOf(tts).getLastSpokenText());
    }

    /** Job 4's other outcomes: sponsor buttons only for the fields it has, a failed enter, a town without facts. */
    @Test
    public void aTownSaysWhatItLacks() throws Exception {
        // The first pair drops the sponsor's phone field, so there is no Call button. The second
        // adds a space to Harlow Springs' key, so the server no longer knows the key the app
        // sends.
        restart("Street.\", \"phone\": \"+1 308 555 0142\", ", "Street.\", ",
                "\"key\": \"us-ne-harlow-springs\"", "\"key\": \"us-ne-harlow-springs \"");
        phone.act(CEDAR_BEND);
        assertTrue(phone.shows("Map"));
        assertTrue(phone.shows("Directions"));
        assertTrue(phone.shows("Already on a route? Tap Map, then Add stop in your maps app to keep it."));
        assertFalse(phone.shows("Call"));
        // Each move waits, then sends two fixes slightly apart to enter the next town.
        phone.act("wait 9");
        phone.act("fix 41.0 -98.25 12");
        phone.act("fix 41.0 -98.251 12");
        assertTrue(phone.shows("Harlow Springs"));
        assertTrue(phone.shows("Unknown place: us-ne-harlow-springs"));
        // A failed enter still shows the town, with the error in place of the idle text.
        assertFalse(phone.shows("Next town, next fun fact."));
        phone.act("wait 9");
        phone.act("fix 41.0 -98.48 12");
        phone.act("fix 41.0 -98.481 12");
        assertTrue(phone.shows("Dunmore"));
        assertTrue(phone.shows("We don't have a fun fact we're sure about for Dunmore yet."));
        // With no fact there is nothing to report or step through.
        assertFalse(phone.shows("Report a problem with this fact"));
        assertFalse(canTap("Next fact"));
    }

    /** Job 6: Next fact counts and wraps; a later fact is posted as seen once per run and kept in the badge. */
    @Test
    public void browsingFactsKeepsThem() throws Exception {
        phone.act(CEDAR_BEND);
        phone.act("tap Next fact");
        assertTrue(phone.shows("2 of 3"));
        assertTrue(phone.shows("The water tower is painted like a giant ear of corn."));
        // Only the first fact carries the sponsor line.
        assertFalse(phone.shows("SPONSORED"));
        assertEquals("201 202", factIds(vehicle().badges, "us-ne-cedar-bend"));
        assertEquals("201 202", factIds(storedBadges(), "us-ne-cedar-bend"));
        // Forgotten by the server, 202 is not posted again when it comes round.
        ((List<?>) vehicle().badges.get(0).get("facts")).remove(1);
        // Two taps: 3 of 3 shows and posts 203, then the count wraps to 1 of 3.
        phone.act("tap Next fact");
        phone.act("tap Next fact");
        assertTrue(phone.shows("1 of 3"));
        assertTrue(phone.shows("A bend in the river"));
        assertTrue(phone.shows("SPONSORED"));
        // Back at 2 of 3, 202 is shown again but not posted, so the server holds 201 203 while the
        // store keeps all three.
        phone.act("tap Next fact");
        assertEquals("201 203", factIds(vehicle().badges, "us-ne-cedar-bend"));
        assertEquals("201 202 203", factIds(storedBadges(), "us-ne-cedar-bend"));
    }

    /** Job 9: report the fact on screen; Send needs a reason (and a comment for "Something else"); a refusal shows why. */
    @Test
    public void reportingAFact() throws Exception {
        phone.act(CEDAR_BEND);
        phone.act("tap Next fact");
        phone.act("tap Report a problem with this fact");
        assertEquals("Report this fact", phone.title());
        assertTrue(phone.shows("Water tower"));
        assertTrue(phone.shows("Cedar Bend, Nebraska · Pop. 860 (2020)"));
        // Send stays off until a reason is picked.
        assertFalse(canTap("Send report"));
        phone.act("tap It isn't true");
        assertTrue(canTap("Send report"));
        phone.act("tap Something else");
        // Something else needs a comment before Send turns on again.
        assertFalse(canTap("Send report"));
        phone.act("type The tower is green.");
        assertTrue(canTap("Send report"));
        // Renaming fact 202 makes the server refuse a report on it, and its reason is shown in the
        // message.
        restart("\"id\": 202", "\"id\": 209");
        phone.act("tap Send report");
        assertTrue(phone.shows("Couldn't send it (Unknown fact 202). Try again in a moment."));
        // Restores the original data, so the same report now goes through.
        restart();
        phone.act("tap Send report");
        assertEquals("Road Trip Fun Facts", phone.title());
        assertEquals("Reported. Thanks, an editor will take a look.", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.shows("Reported. Thanks, an editor will take a look."));
        assertEquals(List.of("202"), store._getlist(phone.activity.activityBA, "reported").getObject());
        // The at field is removed so the comparison doesn't depend on its value.
        phone.server.reports.forEach(r -> r.remove("at"));
        assertEquals(List.of(Map.of("vehicleId", store._vehicleid(phone.activity.activityBA), "factId", "202", "reason", "other",
                "comment", "The tower is green.", "client", "android")), phone.server.reports);
        // The next fact shows its own report link.
        phone.act("tap Next fact");
        assertTrue(phone.shows("Report a problem with this fact"));
    }
}
