/*
 * Base activity that subscribes itself to the DataObserver singleton from onCreate to onDestroy.
 * It passes events on to the overridable onEventHandle only while resumed, which mIsActive tracks:
 * onResume sets it and onPause clears it. Every setContentView also makes a toolbar with id
 * ui_toolbar the support action bar when the layout contains one.
 */
package ru.tordarix.vdgb_ui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import ru.tordarix.vdgb_async_activity.AsyncActivity;
import ru.tordarix.vdgb_notification.DataObserver;
import ru.tordarix.vdgb_ui.R;
import ru.tordarix.vdgb_ui.fragments.DialogFragmentEx;

public class BaseActivity extends AsyncActivity implements DataObserver.Listener, DialogFragmentEx.OnClickDialogListener {

    /**
     * A subclass must set this to true before calling super.onCreate, because onCreate reads it
     * once to decide whether to inflate the default base layout.
     */
    protected boolean mIsContentDefault = false;

    /**
     * Volatile because onEvent runs on whatever thread called sendEvent, while onResume and
     * onPause write it on the UI thread.
     */
    protected volatile boolean mIsActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mIsContentDefault)
            setContentView(R.layout.ui_activity_base);
        // Unsubscribed in onDestroy, so the observer keeps no destroyed activity.
        DataObserver.getInstance().subscribe(this);
    }

    @Override
    protected void onDestroy() {
        DataObserver.getInstance().unsubscribe(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActive = true;
    }

    @Override
    protected void onPause() {
        mIsActive = false;
        super.onPause();
    }

    @Override
    public final void onEvent(int id, Object data) {
        if (mIsActive)
            onEventHandle(id, data);
    }

    protected void onEventHandle(int id, Object data) {
    }

    @Override
    public void onDialogCancel(DialogInterface dialog) {
    }

    @Override
    public void onDialogDismiss(DialogInterface dialog) {
    }

    @Override
    public void onDialogClick(DialogInterface dialog, int which) {
        // By default a click only closes the dialog, and a null dialog is ignored.
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setToolbar();
    }

    protected void setToolbarParameters(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Called after every setContentView, so each new layout that has the toolbar id gets its own
     * support action bar and the same parameters.
     */
    protected void setToolbar() {
        Toolbar toolbar = findViewById(R.id.ui_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            setToolbarParameters(getSupportActionBar());
        }
    }
}
