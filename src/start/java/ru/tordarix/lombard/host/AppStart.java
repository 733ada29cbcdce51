/*
 * Runs as a Robolectric test. When no server URL is given, it starts the local pawnshop server and
 * points both the app and the key handler at it through system properties. It then initialises
 * Firebase and WorkManager, sets up the launcher activity, and follows each activity the current
 * screen starts. For each screen it lets pending main-thread work run, prints the visible texts
 * and saves a picture. The loop ends at the first screen that starts no activity.
 */
package ru.tordarix.lombard.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

import ru.tordarix.lombard.activities.SplashActivity;
import stubserver.PawnshopServer;

/**
 * Starts the app in its host: does what Android would (Firebase and WorkManager start-up, the
 * launcher activity, then each activity the app asks for), prints each screen's texts and writes
 * a PNG of it under target/. The pawnshop server stand-in runs on this machine unless
 * lombard.server.url is set.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        if (System.getProperty("lombard.server.url") == null) {
            // The server is built with 0 as its port argument, and the port it actually uses is
            // read back with getPort() for both URLs.
            PawnshopServer server = new PawnshopServer(Paths.get("stubs/server/data.json"), 0);
            System.setProperty("lombard.server.url", "http://127.0.0.1:" + server.getPort() + "/api/mobile/l/");
            // KeyHandler reads this property into a static final field when its class is
            // initialised, so it must be set before that class is first used.
            System.setProperty("vdgb.keys.url", "http://127.0.0.1:" + server.getPort() + "/keys/");
        }
        Context app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        WorkManager.initialize(app, new Configuration.Builder()
                .setExecutor(Executors.newSingleThreadExecutor())
                .setDefaultProcessName(app.getPackageName())
                .build());

        // setup() takes the activity through create, start, resume and the first layout, so the
        // decor view has a size when show draws it.
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int screen = 1; activity != null; screen++) {
            // Runs the main-thread work the activity has posted, so the screen drawn and the
            // intent read reflect it.
            ShadowLooper.idleMainLooper();
            show(activity, screen);
            // Only the first started intent is followed; an intent without a component, such as an
            // implicit one, ends the run.
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            activity = null;
            if (next != null && next.getComponent() != null) {
                // Loads the target class by name; asSubclass throws ClassCastException if it is
                // not an Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
            }
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        System.out.println("== screen " + screen + ": " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // createBitmap throws IllegalArgumentException for a zero width or height, so the view
        // must already be laid out. Files such as "target/screen-1-SplashActivity.png" also need
        // the target directory to exist.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/screen-" + screen + "-" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private static void printTexts(View view) {
        // Hidden views and everything under them are skipped, so only texts visible on screen are
        // printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
