package com.torvinor.rtff.b4x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainPageTest {
    /** Job 1 with no server: the main page shows its idle texts and stays so after the loads fail. */
    @Test
    public void startShowsTheIdleMainPage() throws Exception {
        main activity = Start.launch();
        assertEquals("Road Trip Fun Facts", activity.getTitle().toString());
        List<String> texts = Start.texts(activity.findViewById(android.R.id.content));
        assertTrue(texts.toString(), texts.containsAll(List.of("Ready when you are", "Where to?",
                "Start a trip and every town you drive into gets a fun fact.", "Next town, next fun fact.",
                "GPS off", "Start trip", "[x] Read fun facts aloud", "Badges (0)")));
    }
}
