package ru.tordarix.lombard;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.PawnshopServer;

/**
 * The host's part for the tests: a fresh process for each test (library singletons reset),
 * Firebase and WorkManager started as their content providers would, the pawnshop server
 * stand-in on this machine, and a loop that lets background tasks finish.
 */
public final class TestHost {

    private static PawnshopServer sServer;
    private static Path sDataFile;
    private static int sPort;

    private TestHost() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the server stand-in once and points the app's server and key URLs at it. */
    public static synchronized PawnshopServer server() throws Exception {
        // The data file is created once and outlives server restarts, so dataFile() keeps one
        // path.
        if (sDataFile == null) {
            sDataFile = Files.createTempFile("pawnshop", ".json");
        }
        if (sServer == null) {
            // sPort is 0 on the first start. Later starts reuse the port the first one got, so the
            // URLs set below stay valid.
            sServer = new PawnshopServer(sDataFile, sPort);
            sPort = sServer.getPort();
            String base = "http://127.0.0.1:" + sPort;
            // These properties must be set before ServerOperations loads, since it reads the
            // address once.
            System.setProperty("lombard.server.url", base + "/api/mobile/l/");
            System.setProperty("vdgb.keys.url", base + "/keys/");
        }
        // Recopied on every call, so each test starts from the same data and edits made by
        // Files.write last only until the next server().
        Files.copy(Paths.get("stubs/server/data.json"), sDataFile, StandardCopyOption.REPLACE_EXISTING);
        return sServer;
    }

    /** Stops the server; the next server() starts a new one on the same port. */
    public static synchronized void stopServer() {
        // Must follow server(). Calling it with no server running throws a NullPointerException.
        sServer.stop();
        sServer = null;
    }

    public static Path dataFile() {
        return sDataFile;
    }

    /** What a new process starts with: no token, no FCM helper state, no observers. */
    public static void freshProcess() throws Exception {
        // before anything loads ServerOperations, whose server address is read once
        server();
        startFirebaseAndWork();
        // Clears the cached token and the observer singleton as a new process would have them.
        setStatic(Class.forName("ru.tordarix.lombard.logic.ServerOperations"), "mToken", null);
        setStatic(Class.forName("ru.tordarix.vdgb_notification.DataObserver"), "mInstance", null);
        // FcmUtils.Companion keeps its instance in the holder's field. Replacing it binds the
        // helper to this test's application.
        Class<?> holder = Class.forName("ru.tordarix.lombard.logic.SingletonHolder");
        for (Field field : holder.getDeclaredFields()) {
            if (field.getName().equals("instance")) {
                field.setAccessible(true);
                field.set(ru.tordarix.lombard.logic.gcm.FcmUtils.Companion, new ru.tordarix.lombard.logic.gcm.FcmUtils(app()));
            }
        }
    }

    /** FirebaseApp.initializeApp and WorkManager.initialize, as their providers would. */
    public static void startFirebaseAndWork() throws Exception {
        // Clearing first makes the default FirebaseApp belong to the current application.
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app());
        // WorkManager.initialize throws if an instance already exists, so both statics are cleared
        // first.
        setStatic(Class.forName("androidx.work.impl.WorkManagerImpl"), "sDelegatedInstance", null);
        setStatic(Class.forName("androidx.work.impl.WorkManagerImpl"), "sDefaultInstance", null);
        // One thread runs both work and tasks, so background jobs run one at a time and in order.
        Executor background = Executors.newSingleThreadExecutor();
        WorkManager.initialize(app(), new Configuration.Builder()
                .setExecutor(background)
                .setTaskExecutor(background)
                .setDefaultProcessName(app().getPackageName())
                .build());
    }

    /** A Google account on the device, as the account picker offers it. */
    public static Intent pickedAccount(String name) {
        Account account = new Account(name, "com.google");
        // The account is added to AccountManager too, so the app can find the name it is given.
        Shadows.shadowOf(AccountManager.get(app())).addAccount(account);
        return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name);
    }

    /** Runs the main looper until the condition holds (background tasks post their results). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 seconds, before giving up.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // A final idle delivers a result posted during the last sleep before the condition is
        // judged.
        ShadowLooper.idleMainLooper();
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached");
    }

    /** Starts the activity that the given one asked for, as Android would, and brings it to the front. */
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        // Fails when nothing was started or a different activity was.
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, next);
        return controller.setup().get();
    }

    /** The first view of the given type under view, depth first, that matches, or null. */
    public static <T extends View> T findView(View view, Class<T> type, Predicate<T> matches) {
        // The view itself is tested before its children, so a matching root is returned.
        if (type.isInstance(view) && matches.test(type.cast(view))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type, matches);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
