/*
 * Counts resumed activities through the lifecycle callbacks it registers on itself in onCreate,
 * and answers isActive from that count. It gives a static accessor for the Firebase Analytics
 * instance bound to the application. On Android 8.0 and later it creates the default notification
 * channel at start-up. Both static accessors read fields set in onCreate, so they only work after
 * the application has been created.
 */
package ru.tordarix.lombard;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The application: keeps track of whether one of its activities is in front, gives the analytics
 * instance and creates the notification channel that Notificator posts to.
 */
public class App extends Application implements Application.ActivityLifecycleCallbacks {

    private static App sInstance;
    /**
     * Raised on each resume and lowered on each pause, so a positive value means at least one
     * activity is between onResume and onPause.
     */
    private static int sResumed = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Reset together with sInstance, so the count starts from zero when the callbacks are
        // registered on the next line.
        sResumed = 0;
        registerActivityLifecycleCallbacks(this);

        // Notification channels exist only from API 26; on older versions nothing is created and
        // notifications post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    getString(R.string.default_notification_channel_id),
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public static FirebaseAnalytics analytics() {
        return FirebaseAnalytics.getInstance(sInstance);
    }

    /**
     * True while an activity of the app is resumed.
     */
    public static boolean isActive() {
        return sResumed > 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        sResumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        sResumed--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
