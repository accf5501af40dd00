/*
 * Starts the app the way Android would, with Robolectric as the phone: builds the launcher
 * activity on a phone-sized screen, lets it lay out and settle, prints the action bar's title and
 * every text on screen, and saves a screenshot. Not a test: the README's start command runs it.
 */
package com.torvinor.rtff.b4x;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        main activity = launch();
        print(activity);
        shot(activity, System.getProperty("shot", "target/start.png"));
    }

    /** Opens the app from the launcher and lets it settle. */
    static main launch() throws InterruptedException {
        // The phone's media player knows the chime's length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        main activity = Robolectric.buildActivity(main.class).setup().get();
        settle();
        return activity;
    }

    /** Runs the main thread's queue until the requests in flight have been answered. */
    static void settle() throws InterruptedException {
        java.util.concurrent.ThreadPoolExecutor http = (java.util.concurrent.ThreadPoolExecutor) httputils2service._executor;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (http.getActiveCount() == 0 && http.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    static void print(main activity) {
        System.out.println("== " + activity.getTitle());
        for (String line : texts(activity.findViewById(android.R.id.content))) {
            System.out.println(line);
        }
    }

    /** The texts of the visible views, top to bottom and left to right. */
    static List<String> texts(View root) {
        List<int[]> places = new ArrayList<>();
        List<String> found = new ArrayList<>();
        collect(root, places, found);
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < found.size(); i++) {
            order.add(i);
        }
        order.sort((a, b) -> places.get(a)[1] != places.get(b)[1] ? places.get(a)[1] - places.get(b)[1] : places.get(a)[0] - places.get(b)[0]);
        List<String> out = new ArrayList<>();
        for (int i : order) {
            out.add(found.get(i));
        }
        return out;
    }

    private static void collect(View v, List<int[]> places, List<String> found) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = null;
        if (v instanceof EditText) {
            text = "[edit: " + ((EditText) v).getText() + "]";
        } else if (v instanceof CheckBox) {
            text = (((CheckBox) v).isChecked() ? "[x] " : "[ ] ") + ((CheckBox) v).getText();
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            text = ((TextView) v).getText().toString();
        }
        if (text != null) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            places.add(at);
            found.add(text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), places, found);
            }
        }
    }

    static void shot(main activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot: " + file + ")");
    }
}
