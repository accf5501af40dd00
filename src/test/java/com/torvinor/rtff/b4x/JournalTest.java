/*
 * Robolectric tests for the badges page, the per-town travel journal and the fun-facts page, run
 * through a Start helper and a local server. open() runs before each test and records the app's
 * vehicle id. earned() uses that id to post town entries straight to the server, so badges exist
 * as if earned elsewhere, and the app only sees them after Start trip reloads.
 * openCedarBendJournal() earns Cedar Bend's badge on a real trip and opens its journal. draft()
 * reads the note draft the app keeps in its store for that town.
 */
package com.torvinor.rtff.b4x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class JournalTest {
    Start phone = new Start();
    String id;

    @Before
    public void open() throws Exception {
        phone.open();
        // Read after open() so it is the same id the app itself uses with the server.
        id = store._vehicleid(phone.activity.activityBA);
    }

    /** The server gives this vehicle the towns' badges, as if earned on another phone; Start trip loads them. */
    List<Map<String, Object>> earned(String... towns) throws Exception {
        for (String t : towns) {
            // Each post enters "us-ne-" plus the town name; MainPageTest.post fails the test on
            // any status other than 200.
            MainPageTest.post(phone.server.base() + "api/enter.cfm", "{\"key\":\"us-ne-" + t + "\",\"vehicleId\":\"" + id + "\",\"client\":\"test\"}");
        }
        // The server's own list, returned so callers can change earnedAt or note on it before the
        // app loads it.
        return phone.server.vehicle(id).badges;
    }

    void openCedarBendJournal() throws Exception {
        phone.act("tap Start trip");
        phone.act("fix 41.0 -98.12 12");
        // Entering Cedar Bend earns the only badge, hence Badges (1) once the trip ends.
        phone.act("tap End trip");
        phone.act("tap Badges (1)");
        phone.act("tap Cedar Bend");
    }

    Object draft() throws Exception {
        // Null default: a null result means no draft is stored for Cedar Bend.
        return store._getvalue(phone.activity.activityBA, "draft.us-ne-cedar-bend", null);
    }

    /** Job 10: the badges page, empty and then grouped by day with markers; tap opens the journal, hold the facts. */
    @Test
    public void badgesPageGroupsTilesByDay() throws Exception {
        phone.act("tap Badges (0)");
        assertEquals("Badges", phone.title());
        assertTrue(phone.shows("No badges yet. Every town you drive into on a trip earns one."));
        phone.act("back");
        List<Map<String, Object>> badges = earned("pine-hollow", "millbrook", "cedar-bend", "harlow-springs");
        // Moving this badge back one day puts it under Yesterday.
        badges.get(2).put("earnedAt", System.currentTimeMillis() - 86_400_000L);
        badges.get(2).put("note", "Saw the mill.");
        // GregorianCalendar months start at 0, so 6 is July. This badge forms the Jul 4, 2020
        // group, leaving two badges under Today.
        badges.get(3).put("earnedAt", new GregorianCalendar(2020, 6, 4, 12, 0).getTimeInMillis());
        phone.act("tap Start trip");
        // Start trip reloads the server's badges with the changed dates; ending the trip returns
        // to the main page.
        phone.act("tap End trip");
        phone.act("tap Badges (4)");
        List<String> texts = phone.texts();
        // containsAll ignores order, and the message prints all texts if the check fails.
        assertTrue(texts.toString(), texts.containsAll(List.of("Today   2 towns", "Yesterday   1 town", "Jul 4, 2020   1 town")));
        // Cedar Bend's active coupons give a ticket, Millbrook's note a pencil.
        assertEquals(1, Collections.frequency(texts, "\ud83c\udf9f"));
        assertEquals(1, Collections.frequency(texts, "\u270e"));
        phone.act("tap Cedar Bend");
        assertEquals("Travel journal", phone.title());
        phone.act("back");
        // Holding a tile opens the facts page instead of the journal.
        phone.act("hold Millbrook");
        assertEquals("Fun facts", phone.title());
        assertTrue(phone.shows("Fun facts from Millbrook"));
    }

    /** Job 11: a note kept as a draft, saved to the server and the badge. */
    @Test
    public void journalKeepsADraftAndSavesTheNote() throws Exception {
        openCedarBendJournal();
        assertEquals("Travel journal", phone.title());
        assertTrue(phone.shows("CB"));
        // The badge date is today's, in the long month pattern, e.g. "July 4, 2020".
        assertTrue(phone.shows("Nebraska · Badge earned " + new SimpleDateFormat("MMMM d, yyyy").format(new Date())));
        phone.act("type Great pie.");
        // Typing alone stores the draft, before any save.
        assertEquals("Great pie.", draft());
        phone.act("back");
        phone.act("tap Cedar Bend");
        // Reopening the journal puts the draft back into the field and says it was left unsaved.
        assertTrue(phone.shows("[edit: Great pie.]"));
        assertTrue(phone.shows("Unsaved changes from earlier."));
        phone.act("tap Save");
        assertEquals("Badges", phone.title());
        // Save updates the server's badge and the app's stored badge list, clears the draft, and
        // returns to Badges.
        assertEquals("Great pie.", phone.server.vehicle(id).badges.get(0).get("note"));
        assertEquals("Great pie.", ((Map<?, ?>) store._getlist(phone.activity.activityBA, "badges").Get(0)).get("note"));
        assertEquals(null, draft());
    }

    /** Job 11's limits: the counter past 1,500 characters, nothing sent over 2,000, and a refused save keeps the draft. */
    @Test
    public void noteLimitsAndARefusedSave() throws Exception {
        openCedarBendJournal();
        // 1,500 characters is not yet enough to show the counter.
        phone.act("type " + "x".repeat(1500));
        assertFalse(phone.texts().toString().contains(" / 2000"));
        // The counter then reads 2001, not 3501, so each type replaces the field's text rather
        // than adding to it.
        phone.act("type " + "x".repeat(2001));
        assertTrue(phone.shows("2001 / 2000"));
        phone.act("tap Save");
        assertTrue(phone.shows("Notes can be up to 2,000 characters."));
        // Nothing was sent, so the server's note stays empty.
        assertEquals("", phone.server.vehicle(id).badges.get(0).get("note"));

        phone.act("type Great pie.");
        // With the badge removed the server refuses the save, and its reason appears inside the
        // app's message.
        phone.server.vehicle(id).badges.clear();
        phone.act("tap Save");
        // A failed save stays on the journal and keeps the draft for a retry.
        assertEquals("Travel journal", phone.title());
        assertTrue(phone.shows("Couldn't save (No badge for Cedar Bend yet.). Your note is kept on this phone; try again."));
        assertEquals("Great pie.", draft());
    }

    /** Job 13: one card per kept fact, each read aloud on request; a badge without facts says so. */
    @Test
    public void factsPageShowsTheKeptFacts() throws Exception {
        // Dunmore's badge comes from the server with no facts kept, which gives Badges (2)
        // alongside Cedar Bend.
        earned("dunmore");
        phone.act("tap Start trip");
        phone.act("fix 41.0 -98.12 12");
        // Seeing a second fact keeps it, so the badge then holds two facts, each stamped as heard
        // today.
        phone.act("tap Next fact");
        phone.act("tap End trip");
        phone.act("tap Badges (2)");
        phone.act("hold Cedar Bend");
        assertEquals("Fun facts", phone.title());
        assertTrue(phone.shows("Fun facts from Cedar Bend"));
        assertTrue(phone.shows("2 fun facts you heard here"));
        assertEquals(2, Collections.frequency(phone.texts(), "Heard " + new SimpleDateFormat("MMM d, yyyy").format(new Date())));
        // Read aloud on the last card speaks that fact after the chime.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        phone.act("tap Read aloud");
        // Lets the chime finish before the fact is spoken.
        phone.act("wait 5");
        assertEquals("Water tower. The water tower is painted like a giant ear of corn.", tts.getLastSpokenText());
        phone.act("back");
        phone.act("hold Dunmore");
        assertTrue(phone.shows("No fun facts saved for Dunmore yet. They are kept from the next visit on."));
    }
}
