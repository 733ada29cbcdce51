/*
 * Base for the app's screens. On each resume it subscribes to the shared DataObserver, marks
 * itself on screen, replays a pending data change and reports the screen to analytics; on pause it
 * clears the flag and unsubscribes. onEvent records a data change that arrives while the activity
 * is off screen, and passes an Intent from a push event to FcmUtils on the UI thread. Subclasses
 * supply the screen name.
 */
package ru.tordarix.lombard.activities;

import android.content.Intent;
import android.view.View;

import ru.tordarix.lombard.logic.AnalyticUtils;
import ru.tordarix.lombard.logic.gcm.FcmUtils;
import ru.tordarix.vdgb_async_activity.AsyncActivity;
import ru.tordarix.vdgb_notification.DataObserver;

public abstract class BaseActivity extends AsyncActivity implements DataObserver.Listener {

    private boolean mDataChanged = false;
    /**
     * True only between onResume and onPause; onEvent reads it to decide whether to remember a
     * change.
     */
    private boolean mOnScreen = false;

    protected void setFullScreen() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The subscription is paired with the unsubscribe in onPause.
        DataObserver.getInstance().subscribe(this);
        mOnScreen = true;
        if (mDataChanged) {
            onEvent(0, null);
        }
        // Each resume reports the subclass's screen name and its simple class name.
        AnalyticUtils.sendScreenEvent(this, getScreenName(), getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mOnScreen = false;
        DataObserver.getInstance().unsubscribe(this);
    }

    /**
     * Событие 0 — изменение данных: если activity не на экране, оно запоминается
     * и обрабатывается повторно в {@link #onResume()}.
     * Событие 1 — push-уведомление: проверяется в UI-потоке.
     */
    @Override
    public void onEvent(int action, Object data) {
        switch (action){
            case 0:
                if (!mOnScreen) {
                    mDataChanged = true;
                }
                break;
            case 1:
                if (data instanceof Intent) {
                    runOnUiThread(() -> {
                        FcmUtils.Companion.getInstance(getApplicationContext())
                                .checkNotification(BaseActivity.this, (Intent) data);
                    });
                }
                break;
        }
    }

    /**
     * Each subclass returns the screen name that onResume sends to analytics.
     */
    protected abstract String getScreenName();
}
