/*
 * Robolectric tests for coupons and premium questions, driven through a Start helper against a
 * local server. Each test calls serve() before launch(). serve() starts the server, writes
 * rtff.json with the server's base URL and the shared vehicle id into the app's files folder, and
 * keeps that vehicle in car. Tests use car to seed or change coupons, premium and questions on the
 * server side. Assertions read the screen through phone.texts(), shows() and label(), and read the
 * server's vehicle data directly.
 */
package com.torvinor.rtff.b4x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvinor.rtff.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CouponQuestionsTest {
    /**
     * One Start per test instance; it holds the server and the activity and runs the act()
     * commands used below.
     */
    Start phone = new Start();
    /**
     * Set by serve() and null until then, so any helper that reads it needs serve() first.
     */
    Server.Vehicle car;

    /** Starts the server with this test's vehicle known to the app; launch follows. */
    void serve() throws Exception {
        phone.serve();
        // Written after phone.serve() because base() is only known once the server runs, and
        // before launch() so the app finds the server and vehicle id when it starts.
        Files.writeString(RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve("rtff.json"),
                "{\"server\":\"" + phone.server.base() + "\",\"vehicleId\":\"" + MainPageTest.VEHICLE + "\"}");
        car = phone.server.vehicle(MainPageTest.VEHICLE);
    }

    /** The visible label showing the text. */
    TextView label(String text) {
        ArrayList<View> found = new ArrayList<>();
        phone.activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches any view whose text contains the given text, ignoring case, so
        // the first match is taken. No match throws IndexOutOfBoundsException, and a first match
        // that is not a TextView throws ClassCastException.
        return (TextView) found.get(0);
    }

    Map<String, Object> issued(String code) {
        // Searches the server's coupon maps by code, and get() throws NoSuchElementException when
        // none has it. Callers keep the returned map and read it again after later taps, so they
        // rely on the server changing that same map.
        return car.coupons.stream().filter(c -> code.equals(c.get("code"))).findFirst().get();
    }

    static String day(Object ms) {
        // Formats epoch milliseconds in the JVM's default locale and time zone, the pattern the
        // expected coupon lines use, e.g. "Jul 4, 2020".
        return new SimpleDateFormat("MMM d, yyyy").format(((Number) ms).longValue());
    }

    /** Job 14: Cedar Bend's two coupons open its journal; a coupon shown at the counter is redeemed. */
    @Test
    public void aCouponIsViewedAndShownAtTheCounter() throws Exception {
        serve();
        phone.launch();
        phone.act("tap Start trip");
        // This fix enters Cedar Bend, whose two coupons give the banner that the next tap finds.
        phone.act("fix 41.0 -98.12 12");
        phone.act("tap 🎟 2 coupons received");
        assertEquals("Travel journal", phone.title());
        phone.act("tap 🎟  Free slice of pie");
        assertEquals("Coupon", phone.title());
        // Looked up only after the coupon page opened, so viewedAt is already set on it.
        Map<String, Object> pie = issued("PIE-BEND");
        // The whole text list in screen order: the sponsor's actions come before the code, and the
        // expiry line is built from the server's own expiresAt.
        assertEquals(List.of("Coupon from Bend Diner · Cedar Bend", "Free slice of pie", "One free slice of pie with any meal.",
                "Call", "Map", "Directions", "Already on a route? Tap Map, then Add stop in your maps app to keep it.",
                "PIE-BEND", "Show at the counter", "Use by " + day(pie.get("expiresAt")) + ". Show this code when you pay.",
                "One per table. Dine-in only."), phone.texts());
        assertTrue(pie.containsKey("viewedAt"));
        assertEquals("active", pie.get("status"));
        // Size before the tap, so the test can show that the code grows once it is shown at the
        // counter.
        float size = label("PIE-BEND").getTextSize();
        phone.act("tap Show at the counter");
        assertFalse(phone.shows("Show at the counter"));
        assertTrue(label("PIE-BEND").getTextSize() > size);
        // Same map as above, so this reads the status the server set when redeeming.
        assertEquals("redeemed", pie.get("status"));
    }

    /** Job 14: one new coupon opens itself; used and expired ones dim the code and say when. */
    @Test
    public void oneNewCouponOpensItselfAndOldOnesShowTheirStatus() throws Exception {
        serve();
        // One day ago. expiresAt below is nine days after that, i.e. eight days from now, so this
        // coupon stands out by being used, not by being expired.
        long used = System.currentTimeMillis() - 86_400_000L;
        // Wrapped in a HashMap so the map can still be changed; Map.of alone gives an immutable
        // one.
        car.coupons.add(new HashMap<>(Map.of("issueId", 90L, "placeKey", "us-ne-cedar-bend", "title", "Free slice of pie",
                "code", "PIE-BEND", "status", "redeemed", "redeemedAt", used, "expiresAt", used + 9 * 86_400_000L)));
        phone.launch();
        phone.act("tap Start trip");
        phone.act("fix 41.0 -98.12 12");
        // Only one coupon is new on this entry, so the banner says one, and tapping it opens that
        // coupon directly instead of the journal.
        phone.act("tap 🎟 Coupon received");
        assertEquals("Coupon", phone.title());
        assertTrue(phone.shows("10% off fuel snacks"));
        assertTrue(phone.shows("Show at the counter"));
        phone.act("back");
        phone.act("wait 700000");
        // After leaving the town, the badge list is the way back to Cedar Bend's journal and both
        // of its coupons.
        phone.act("tap Badges (1)");
        phone.act("tap Cedar Bend");
        phone.act("tap 🎟  Free slice of pie");
        assertTrue(phone.shows("Used on " + day(used) + "."));
        // Used and expired codes are both drawn at half opacity; the delta of 0 demands exactly
        // 0.5.
        assertEquals(0.5f, label("PIE-BEND").getAlpha(), 0);
        phone.act("back");
        phone.act("tap 🎟  10% off fuel snacks");
        assertTrue(phone.shows("Expired on " + day(issued("SNACK10").get("expiresAt")) + "."));
        assertFalse(phone.shows("Show at the counter"));
        assertEquals(0.5f, label("SNACK10").getAlpha(), 0);
    }

    /** Job 15: with premium, saved questions are answered and read on entering a town. */
    @Test
    public void premiumQuestionsAreSavedAndAnswered() throws Exception {
        serve();
        // Premium is set on the server before launch so the main page offers My questions.
        car.premium = true;
        phone.launch();
        phone.act("tap My questions");
        assertEquals("My questions", phone.title());
        List<EditText> fields = new ArrayList<>();
        // Touchables include every tappable view; keeping only the EditTexts gives the question
        // fields in layout order.
        for (View v : phone.activity.getWindow().getDecorView().getTouchables()) {
            if (v instanceof EditText) {
                fields.add((EditText) v);
            }
        }
        assertEquals(3, fields.size());
        fields.get(0).setText("Any festivals?");
        // Whitespace only: the expected server list below has no entry for it, so blank questions
        // are dropped.
        fields.get(1).setText("  ");
        fields.get(2).setText("How tall is the water tower?");
        phone.act("tap Only on my first visit to each town");
        phone.act("tap Save");
        assertTrue(phone.shows("Saved"));
        // Order follows the fields, and the single tick applies to the first question only.
        assertEquals(List.of(Map.of("question", "Any festivals?", "oncePerTown", true),
                Map.of("question", "How tall is the water tower?", "oncePerTown", false)), car.questions);
        phone.act("back");
        phone.act("tap Start trip");
        phone.act("fix 41.0 -98.12 12");
        String rodeo = "Cedar Bend has held a small rodeo every July since 1931.", tower = "The water tower is painted like a giant ear of corn.";
        assertTrue(phone.shows("Your questions"));
        assertTrue(phone.shows("Any festivals?\n" + rodeo + "\n\nHow tall is the water tower?\n" + tower));
        // Gives the chime time to finish so that both answers have been spoken.
        phone.act("wait 60");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        // Only the last two utterances are compared, because earlier ones, such as the town's
        // announcement, come before them.
        assertEquals(List.of("You asked: Any festivals? " + rodeo, "You asked: How tall is the water tower? " + tower),
                spoken.subList(spoken.size() - 2, spoken.size()));
    }

    /** Job 15: a save the server refuses shows its error; without premium the button hides and no lookup runs. */
    @Test
    public void withoutPremiumQuestionsAreRefusedAndNotLookedUp() throws Exception {
        serve();
        car.premium = true;
        // A saved question plus premium at launch makes the page show that question in an edit
        // field.
        car.questions.add(Map.of("question", "Any festivals?", "oncePerTown", true));
        phone.launch();
        phone.act("tap My questions");
        assertTrue(phone.shows("[edit: Any festivals?]"));
        // Turned off after the page has loaded, so only the server's refusal can stop the save.
        car.premium = false;
        phone.act("tap Save");
        assertTrue(phone.shows("Questions are a premium feature, and this vehicle has no premium."));
        phone.act("back");
        phone.act("tap Start trip");
        // After the refusal the app treats the vehicle as not premium: the button is gone and no
        // questions follow the town below.
        assertFalse(phone.shows("My questions"));
        phone.act("fix 41.0 -98.12 12");
        assertTrue(phone.shows("Cedar Bend"));
        assertFalse(phone.shows("Your questions"));
    }
}
