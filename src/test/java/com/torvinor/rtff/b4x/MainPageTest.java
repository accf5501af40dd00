/*
 * One Robolectric test checks the idle main page after a launch that loads badges, coupons and
 * premium from a local server. post() is also used by JournalTest to seed town entries. The server
 * starts first, rtff.json then names it and the fixed vehicle id, an entry to Cedar Bend is posted
 * and premium is set. All of this happens before launch so the app reads it on start.
 */
package com.torvinor.rtff.b4x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainPageTest {
    /**
     * Fixed vehicle id, also used by CouponQuestionsTest when it seeds the server.
     */
    static final String VEHICLE = "0000aaaa-0000-4000-8000-000000000001";

    /** Job 1: the main page shows its idle texts; badges, coupons and premium come from the server. */
    @Test
    public void startShowsTheIdleMainPageAndLoadsFromTheServer() throws Exception {
        Start phone = new Start();
        phone.serve();
        Files.writeString(RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve("rtff.json"),
                "{\"server\":\"" + phone.server.base() + "\",\"vehicleId\":\"" + VEHICLE + "\"}");
        // Entering Cedar Bend on the server before launch gives the app one badge and the town's
        // coupons to load.
        post(phone.server.base() + "api/enter.cfm", "{\"key\":\"us-ne-cedar-bend\",\"vehicleId\":\"" + VEHICLE + "\",\"client\":\"test\"}");
        phone.server.vehicle(VEHICLE).premium = true;
        phone.launch();
        assertEquals("Road Trip Fun Facts", phone.title());
        List<String> texts = phone.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Ready when you are", "Where to?",
                "Start a trip and every town you drive into gets a fun fact.", "Next town, next fun fact.",
                "GPS off", "Start trip", "[x] Read fun facts aloud", "Badges (1)", "My questions")));
        // Both of Cedar Bend's coupons reached the app's store.
        assertEquals(2, store._getlist(phone.activity.activityBA, "coupons").getSize());
    }

    static void post(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        // getResponseCode sends the request and waits for the answer; any status other than 200
        // fails the calling test.
        assertEquals(200, c.getResponseCode());
    }
}
