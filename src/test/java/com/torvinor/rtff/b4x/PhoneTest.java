/*
 * Robolectric tests for behaviour that reaches the device: speech and vibration on entering a
 * town, the background notification, sponsor intents, journal photos, the back key, night colours
 * and saved state across a restart. Each test starts from open(), and most enter Cedar Bend with a
 * trip start and one location fix. Native graphics mode makes bitmaps really encode and decode,
 * which the photo tests need in order to measure the saved files. picture() always writes its JPEG
 * to the same cache file, and the photo tests read the app's photo folder through
 * store._photofolder.
 */
package com.torvinor.rtff.b4x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Vibrator;
import android.view.View;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneTest {
    Start phone = new Start();
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void open() throws Exception {
        phone.open();
    }

    /** Enters Cedar Bend, the town with a sponsor and coupons. */
    void enterCedarBend() throws Exception {
        phone.act("tap Start trip");
        phone.act("fix 41.0 -98.12 12");
    }

    static TextToSpeech speech() {
        return ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    /** Job 7: the chime, then the text; the read-aloud box is saved, and clearing it stops speech. */
    @Test
    public void readAloud() throws Exception {
        enterCedarBend();
        // Entering the town vibrates for 300 ms.
        assertEquals(300, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        // The waits let the chime end before speech; the Read aloud tap then speaks the fact
        // again.
        phone.act("wait 3");
        phone.act("tap Read aloud");
        phone.act("wait 3");
        assertEquals("A bend in the river. The town is named for the cedar trees on a bend of the river just north of Main Street.",
                shadowOf(speech()).getLastSpokenText());
        // Unticking the box stops current speech and stores speak=false. The default of true in
        // the read means that a missing key would fail the check.
        phone.act("tap Read fun facts aloud");
        assertTrue(shadowOf(speech()).isStopped());
        assertEquals(false, store._getvalue(phone.activity.activityBA, "speak", true));
    }

    /** Job 7: in the background the announcement comes as a notification that opens the app. */
    @Test
    public void announcementInTheBackgroundIsANotification() throws Exception {
        // Pausing first makes the town entry happen in the background.
        phone.act("pause");
        enterCedarBend();
        // The announcement is looked up under notification id 2.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        assertTrue(shadowOf(n).getContentTitle().toString().startsWith("Welcome to Cedar Bend!"));
        assertTrue(shadowOf(n).getContentText().toString().startsWith("A bend in the river."));
        // Its tap intent targets main, so the notification reopens the app.
        assertEquals(main.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** Job 8: Call, Map and Directions open the phone's apps, or say that none can. */
    @Test
    public void sponsorActionsOpenApps() throws Exception {
        enterCedarBend();
        phone.act("tap Call");
        assertEquals("tel:+13085550142", shadowOf(phone.activity).getNextStartedActivity().getDataString());
        phone.act("tap Map");
        assertTrue(shadowOf(phone.activity).getNextStartedActivity().getDataString().startsWith("geo:"));
        phone.act("tap Directions");
        assertTrue(shadowOf(phone.activity).getNextStartedActivity().getDataString().startsWith("https://www.google.com/maps/dir/"));
        // With activity checking on, Robolectric resolves no activity for the intent, and the app
        // reports this with a toast.
        shadowOf(app).checkActivities(true);
        phone.act("tap Call");
        assertEquals("No app on this phone can open that.", ShadowToast.getTextOfLatestToast());
    }

    /** A JPEG of the given size whose EXIF says it is turned by 90 degrees. */
    File picture(int w, int h) throws Exception {
        File f = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The blank pixels don't matter; only the size and the orientation tag are used.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(f.getPath());
        // The tag is added after the JPEG is written, so the pixels stay w by h while EXIF asks
        // for a turn.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // The file name is always the same, so each call overwrites the previous picture.
        return f;
    }

    /** Jobs 11 and 12: a picked photo is kept turned upright within 1600 px, opened, and removed after asking. */
    @Test
    public void journalPhotos() throws Exception {
        enterCedarBend();
        phone.act("tap Badges (1)");
        phone.act("tap Cedar Bend");
        phone.act("tap Add a photo");
        // Add a photo opens a chooser for a result; pick then answers it with the file.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(phone.activity).peekNextStartedActivityForResult().intent.getAction());
        phone.act("pick " + picture(2000, 1000));
        File[] kept = new File(store._photofolder(phone.activity.activityBA)).listFiles();
        assertEquals(1, kept.length);
        Bitmap saved = BitmapFactory.decodeFile(kept[0].getPath());
        // 2000x1000 turned upright is 1000x2000, and scaling its long side down to 1600 gives
        // 800x1600.
        assertEquals(800, saved.getWidth());
        assertEquals(1600, saved.getHeight());
        assertTrue(phone.shows("Add another photo"));

        phone.act("tap picture 1");
        assertEquals("Photo", phone.title());
        phone.act("tap Remove photo");
        // Cancel keeps the file; only confirming Remove deletes it and returns to the journal.
        phone.act("tap Cancel");
        assertTrue(kept[0].exists());
        phone.act("tap Remove photo");
        phone.act("tap Remove");
        assertFalse(kept[0].exists());
        assertEquals("Travel journal", phone.title());
        assertTrue(phone.shows("Add a photo"));
    }

    /** Jobs 11 and 12: a picture that can't be opened, a badge full of photos, a photo whose file is gone. */
    @Test
    public void photoTroubles() throws Exception {
        enterCedarBend();
        phone.act("tap Badges (1)");
        phone.act("tap Cedar Bend");
        phone.act("tap Add a photo");
        File notAPicture = new File(app.getCacheDir(), "notes.txt");
        Files.writeString(notAPicture.toPath(), "not a picture");
        // Text can't be decoded as a picture, so the pick ends in a message.
        phone.act("pick " + notAPicture);
        assertTrue(phone.shows("That picture couldn't be opened."));

        String folder = store._photofolder(phone.activity.activityBA);
        for (int i = 0; i < 24; i++) {
            // Copied straight into the photo folder and registered in the store, skipping the
            // picker, to reach the 24-photo limit.
            Files.copy(picture(40, 30).toPath(), Path.of(folder, i + ".jpg"));
            store._addphoto(phone.activity.activityBA, "us-ne-cedar-bend", i + ".jpg");
        }
        phone.act("back");
        phone.act("tap Cedar Bend");
        assertTrue(phone.shows("This badge holds 24 photos. Remove one to add another."));
        // At the limit the button can't be tapped, and act throws IllegalStateException when asked
        // to tap it.
        assertThrows(IllegalStateException.class, () -> phone.act("tap Add another photo"));

        Files.delete(Path.of(folder, "0.jpg"));
        // Picture 1 is 0.jpg, which was deleted just above.
        phone.act("tap picture 1");
        assertTrue(phone.shows("This photo is no longer on the phone."));
    }

    /** Job 16: back sends a running trip to the background, closes the app otherwise, and leaves other pages. */
    @Test
    public void backKey() throws Exception {
        phone.act("tap Badges (0)");
        assertEquals("Badges", phone.title());
        phone.act("back");
        assertEquals("Road Trip Fun Facts", phone.title());
        phone.act("tap Start trip");
        phone.act("back");
        // During a trip, back only moves the task behind others and keeps the activity.
        assertTrue(shadowOf(phone.activity).isTaskMovedToBack());
        assertFalse(phone.activity.isFinishing());
        phone.act("tap End trip");
        phone.act("back");
        // With no trip running, back finishes the activity.
        assertTrue(phone.activity.isFinishing());
    }

    /** Job 17: in night mode the pages take the dark palette. */
    @Test
    @Config(qualifiers = "+night")
    public void nightModeGivesTheDarkPalette() {
        // The first child of the layout is the page, and its background colour must be the dark
        // palette's.
        View page = phone.activity.layout.getChildAt(0);
        assertEquals(0xff0f1720, ((ColorDrawable) page.getBackground()).getColor());
    }

    /** Job 17: what the app saved survives a restart in a new process, with no server to reload it from. */
    @Test
    public void savedStateSurvivesARestart() throws Exception {
        enterCedarBend();
        phone.act("tap Read fun facts aloud");
        phone.act("tap End trip");
        phone.activity.finish();
        phone.server.stop();
        // With the activity finished and the server stopped, clearing main's static process state
        // makes launch start as a new process would, so everything shown must come from saved
        // storage.
        Field process = main.class.getDeclaredField("processGlobalsFor");
        process.setAccessible(true);
        // A static field, hence the null target.
        process.set(null, null);
        main.processBA = null;
        phone.launch();
        assertTrue(phone.shows("Badges (1)"));
        assertTrue(phone.shows("[ ] Read fun facts aloud"));
        assertEquals(2, store._getlist(phone.activity.activityBA, "coupons").getSize());
    }
}
