package ru.tordarix.lombard.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.tordarix.lombard.database.DBOperations;
import ru.tordarix.lombard.logic.PreferencesUtils;
import ru.tordarix.lombard.logic.gcm.FcmUtils;

/**
 * Launcher: routes to the tutorial on the first start (no Google id stored), otherwise to the
 * ticket list, or to LoginActivity when no account is stored. Extras of a tapped notification go
 * on to FcmUtils once the next screen is up.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent next;
        // Order matters: a missing Google id sends the user to the tutorial even when accounts are
        // stored.
        if (new PreferencesUtils(this).getGoogleId() == null) {
            next = new Intent(this, TutorialActivity.class);
        } else if (new DBOperations(this).getAccounts().size() > 0) {
            next = new Intent(this, MainActivity.class);
        } else {
            next = new Intent(this, LoginActivity.class);
            next.putExtra("isFirst", true);
        }
        startActivity(next);
        // finish() also leads to onDestroy, where the notification extras are passed on.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The next screen is resumed by now, so an advert reaches it as DataObserver event 1.
        FcmUtils.Companion.getInstance(getApplicationContext()).handleIntent(getIntent());
    }
}
