/*
 * Starts the app the way Android would, with Robolectric as the phone: starts the server
 * replacement and points the app's "server" setting at it, builds the launcher activity on a
 * phone-sized screen, lets it lay out and settle, prints the action bar's title and every text on
 * screen, then plays the user's and the device's part from the trip file named by -Dtrip, one
 * action a line, printing the screen after each, and saves a screenshot. As the device it grants
 * the permissions the app asks for, runs the services it starts and stops, readies the speech
 * engine, answers the content chooser with a picked file, and delivers GPS fixes through the
 * location manager. Not a test: the README's start command runs it; the tests use it
 * as their phone.
 */
package com.torvinor.rtff.b4x;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.torvinor.rtff.server.Server;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    static final AtomicInteger requests = new AtomicInteger();
    Server server;
    main activity;
    /** Whether the user allows what the app asks for. */
    boolean allow = true;
    private ShadowActivity.PermissionsRequest answered;
    private ServiceController<tracker> trackerService;
    private EditText lastEdit;
    ActivityController<main> screen;
    private TextToSpeech speech;

    @Test
    public void run() throws Exception {
        android.widget.Toast toast = null;
        int spoken = 0;
        java.util.Set<android.app.Notification> notified = new java.util.HashSet<>();
        open();
        print();
        String trip = System.getProperty("trip");
        if (trip != null) {
            for (String line : Files.readAllLines(Path.of(trip))) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    System.out.println("> " + line);
                    act(line.trim());
                    print();
                    for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                        System.out.println("(Android opens " + i.getAction() + " " + i.getData() + ")");
                    }
                    if (ShadowToast.getLatestToast() != toast) {
                        toast = ShadowToast.getLatestToast();
                        System.out.println("(toast: " + ShadowToast.getTextOfLatestToast() + ")");
                    }
                    List<String> said = speech == null ? List.of() : shadowOf(speech).getSpokenTextList();
                    for (String text : said.subList(spoken, said.size())) {
                        System.out.println("(says: " + text + ")");
                    }
                    spoken = said.size();
                    for (android.app.Notification n : shadowOf(activity.getSystemService(android.app.NotificationManager.class)).getAllNotifications()) {
                        if (notified.add(n)) {
                            System.out.println("(notification: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText() + ")");
                        }
                    }
                }
            }
        }
        shot(System.getProperty("shot", "target/start.png"));
    }

    void open() throws Exception {
        serve();
        launch();
    }

    /** Starts the server replacement and saves the app's setting that points at it. */
    void serve() throws Exception {
        server = Server.start(0, Path.of("stubs/server/towns.json"));
        Application app = RuntimeEnvironment.getApplication();
        Files.writeString(app.getFilesDir().toPath().resolve("rtff.json"), "{\"server\":\"" + server.base() + "\"}");
    }

    /** Opens the app from the launcher. */
    void launch() throws Exception {
        // The device's clock shows today's date, and moves on as the emulated time does.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // A new process: the tracker service has not run in it yet.
        tracker.processBA = null;
        tracker.mostCurrent = null;
        // The phone's media player knows the chime's length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        screen = Robolectric.buildActivity(main.class).create();
        // The app's requests are counted, so that settle can wait for their answers.
        httputils2service._executor = new ThreadPoolExecutor(0, 64, 1, TimeUnit.SECONDS, new SynchronousQueue<>()) {
            @Override
            public void execute(Runnable r) {
                requests.incrementAndGet();
                super.execute(() -> {
                    try {
                        r.run();
                    } finally {
                        requests.decrementAndGet();
                    }
                });
            }
        };
        screen.start().postCreate(null).resume().visible().topActivityResumed(true);
        activity = screen.get();
        device();
    }

    /** One action of a trip file. */
    void act(String line) throws Exception {
        String[] w = line.split(" ", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "tap":
                View v = target(arg, false);
                if (v instanceof EditText) {
                    lastEdit = (EditText) v;
                }
                v.performClick();
                break;
            case "hold":
                target(arg, true).performLongClick();
                break;
            case "type":
                EditText e = lastEdit != null ? lastEdit : first(activity.findViewById(android.R.id.content), EditText.class);
                e.setText(arg);
                break;
            case "fix":
                String[] f = arg.split(" ");
                fix(Double.parseDouble(f[0]), Double.parseDouble(f[1]), Float.parseFloat(f[2]));
                break;
            case "back":
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(arg) * 1000)));
                break;
            case "pick":
                // The user picks a picture in the content chooser that the app opened.
                ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
                activity.onActivityResult(chooser.requestCode, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new java.io.File(arg))));
                break;
            case "pause":
                screen.pause().stop();
                break;
            case "resume":
                screen.restart().resume();
                break;
            case "shot":
                shot(arg);
                break;
            default:
                throw new IllegalArgumentException("Unknown action: " + line);
        }
        device();
    }

    /** A GPS fix from the location manager. */
    void fix(double lat, double lon, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(l);
    }

    /** The device answers what the app asked of it, until nothing more is asked. */
    void device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        while (true) {
            settle();
            // The speech engine the app created gets ready.
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (tts != null && tts != speech) {
                speech = tts;
                shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
                continue;
            }
            ShadowActivity.PermissionsRequest p = shadowOf(activity).getLastRequestedPermission();
            Intent started = shadowOf(app).getNextStartedService();
            Intent stopped = shadowOf(app).getNextStoppedService();
            if (p != null && p != answered) {
                answered = p;
                int[] results = new int[p.requestedPermissions.length];
                java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (allow) {
                    shadowOf(app).grantPermissions(p.requestedPermissions);
                }
                activity.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, results);
            } else if (started != null && started.getComponent().getClassName().equals(tracker.class.getName())) {
                if (trackerService == null) {
                    trackerService = Robolectric.buildService(tracker.class, started).create();
                }
                trackerService.withIntent(started).startCommand(0, 1);
            } else if (stopped != null && trackerService != null && stopped.getComponent().getClassName().equals(tracker.class.getName())) {
                trackerService.destroy();
                trackerService = null;
            } else if (started == null && stopped == null) {
                return;
            }
        }
    }

    /** The view the user touches to reach the text: the view showing it, or a clickable one above it. */
    View target(String text, boolean hold) {
        List<View> views = new ArrayList<>();
        all(activity.getWindow().getDecorView(), views);
        if (dialog() != null) {
            views.clear();
            all(dialog().getWindow().getDecorView(), views);
        }
        // A text of several lines (a coupon row's) is named by one of its lines; "picture N" is the
        // Nth picture on screen, which shows no text.
        int picture = text.matches("picture \\d+") ? Integer.parseInt(text.substring(8)) : 0;
        View shown = null;
        for (View v : views) {
            if (v instanceof TextView && List.of(((TextView) v).getText().toString().split("\n")).contains(text)
                    || v instanceof android.widget.ImageView && --picture == 0) {
                shown = v;
            }
        }
        if (shown == null) {
            throw new IllegalArgumentException("Nothing on screen shows \"" + text + "\"");
        }
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        int x = at[0] + shown.getWidth() / 2;
        int y = at[1] + shown.getHeight() / 2;
        View hit = null;
        for (View v : views) {
            v.getLocationInWindow(at);
            boolean covers = x >= at[0] && x < at[0] + v.getWidth() && y >= at[1] && y < at[1] + v.getHeight();
            if (covers && v.isEnabled() && (hold ? v.isLongClickable() : v.isClickable())) {
                hit = v;
            }
        }
        if (hit == null) {
            throw new IllegalStateException("\"" + text + "\" can't be " + (hold ? "held" : "tapped") + " now");
        }
        return hit;
    }

    /** The visible views, parents before children, so a later one is drawn above an earlier one. */
    private static void all(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static <T extends View> T first(View root, Class<T> type) {
        List<View> views = new ArrayList<>();
        all(root, views);
        for (View v : views) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    /** The dialog on top of the page, if one shows. */
    static android.app.Dialog dialog() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The texts of the page, then those of a dialog on top of it. */
    List<String> texts() {
        List<String> out = texts(activity.findViewById(android.R.id.content));
        if (dialog() != null) {
            out.add("-- dialog:");
            out.addAll(texts(dialog().getWindow().getDecorView()));
        }
        return out;
    }

    /** The page title in the action bar. */
    String title() {
        return activity.getTitle().toString();
    }

    boolean shows(String text) {
        return texts().contains(text);
    }

    void print() {
        System.out.println("== " + title());
        for (String line : texts()) {
            System.out.println(line);
        }
    }

    /** Runs the main thread's queue until the requests in flight have been answered. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (requests.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(10);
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

    void shot(String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot: " + file + ")");
    }
}
