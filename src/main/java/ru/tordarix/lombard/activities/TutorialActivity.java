/*
 * Runs a paged introduction, then signs the user in with a Google account picked on the device.
 * Pressing done on the last page checks Google Play services and opens the account picker. The
 * picked name is stored in mAccountName before startTask, because backgroundTask reads that field
 * to fetch the Google id, save it, check accounts and count stored accounts. The outcome comes
 * back as a Response code that onError turns into the main screen, the login screen or an error
 * toast, while the progress dialog follows the task state.
 */
package ru.tordarix.lombard.activities;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

import ru.tordarix.lombard.R;
import ru.tordarix.lombard.database.DBOperations;
import ru.tordarix.lombard.logic.AccountUtils;
import ru.tordarix.lombard.logic.PreferencesUtils;
import ru.tordarix.tutorialscreen.TutorialModel;
import ru.tordarix.vdgb_baseobjects.ErrorHandler;
import ru.tordarix.vdgb_baseobjects.Response;

public class TutorialActivity extends ru.tordarix.tutorialscreen.TutorialActivity {

    /**
     * Outcome codes carried in the Response from backgroundTask; onError compares them with
     * getError to pick the next screen.
     */
    private static final int ACCOUNT_EXIST = 44;
    private static final int ACCOUNT_NOT_EXIST = 55;
    private static final int ERROR_AUTHORIZATION = 99;

    /**
     * Request code that ties the account picker's result back to onActivityResult.
     */
    private static final int REQUEST_CODE_ACCOUNT = 101;

    private String mAccountName = null;
    /**
     * Shared by every tutorial page background and the status bar so that they match.
     */
    private int mTutorialColor = Color.parseColor("#4d0616");
    private ProgressDialog mProgressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Not cancelable, so the user cannot dismiss it while authorization runs;
        // onTaskStateChanged shows it and cancels it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Авторизация");
        mProgressDialog.setCancelable(false);

        // Window.setStatusBarColor exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(mTutorialColor);
        }
    }

    @Override
    protected List<TutorialModel> getModels() {
        // The order added here is the order shown; only the fifth page carries the button set up
        // in getFifthModel.
        List<TutorialModel> list = new ArrayList<>();
        list.add(getFirstModel());
        list.add(getSecondModel());
        list.add(getThirdModel());
        list.add(getForthModel());
        list.add(getFifthModel());
        return list;
    }

    private TutorialModel getFirstModel(){
        TutorialModel model = new TutorialModel();
        model.setTitle(getString(R.string.tutorial_title_1));
        model.setContent(getString(R.string.tutorial_content_1));
        model.setImageResource(R.mipmap.img_tutorial_1);
        model.setBackgroundColor(mTutorialColor);
        // Only the first two pages set an animation speed; the others keep TutorialModel's
        // default.
        model.setAnimationSpeed(0.05f);
        return model;
    }

    private TutorialModel getSecondModel(){
        TutorialModel model = new TutorialModel();
        model.setTitle(getString(R.string.tutorial_title_2));
        model.setContent(getString(R.string.tutorial_content_2));
        model.setImageResource(R.mipmap.img_tutorial_2);
        model.setBackgroundColor(mTutorialColor);
        model.setAnimationSpeed(0.05f);
        return model;
    }

    private TutorialModel getThirdModel(){
        TutorialModel model = new TutorialModel();
        model.setTitle(getString(R.string.tutorial_title_3));
        model.setContent(getString(R.string.tutorial_content_3));
        model.setImageResource(R.mipmap.img_tutorial_3);
        model.setBackgroundColor(mTutorialColor);

        return model;
    }

    private TutorialModel getForthModel(){
        TutorialModel model = new TutorialModel();
        model.setTitle(getString(R.string.tutorial_title_4));
        model.setContent(getString(R.string.tutorial_content_4));
        model.setImageResource(R.mipmap.img_tutorial_4);
        model.setBackgroundColor(mTutorialColor);
        return model;
    }

    private TutorialModel getFifthModel(){
        TutorialModel model = new TutorialModel();
        model.setTitle(getString(R.string.tutorial_title_5));
        model.setContent(getString(R.string.tutorial_content_5));
        model.setImageResource(R.mipmap.img_tutorial_5);
        model.setBackgroundColor(mTutorialColor);
        // The last page alone receives progress data, with the button label and its background
        // drawable.
        model.setProgressData("", "",
                "Выбрать", 0, R.drawable.tutorial_button_bg);
        return model;
    }

    @Override
    protected void onDoneClicked() {

        GoogleApiAvailability av = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS shows the Play services error dialog, and the account
        // picker is not opened.
        int code = av.isGooglePlayServicesAvailable(this);
        if (code == ConnectionResult.SUCCESS)
            showChooseAccountDialog();
        else
            av.showErrorDialogFragment(this, code, 100);
    }

    @Override
    protected void onTaskStateChanged(boolean isRunning) {
        // Returns quietly if called before onCreate has created the dialog.
        if (mProgressDialog == null) return;
        if (isRunning)
            mProgressDialog.show();
        else
            mProgressDialog.cancel();
    }


    private void showChooseAccountDialog() {

        try {
            // Limits the picker to Google account types. If no activity handles the intent, the
            // exception is only printed and nothing visible happens.
            Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
            startActivityForResult(intent, REQUEST_CODE_ACCOUNT);

        }catch (ActivityNotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null on any exception, which backgroundTask turns into an ERROR_AUTHORIZATION
     * response.
     */
    private String getGoogleId(String accountName) {
        try {
            return GoogleAuthUtil.getAccountId(this, accountName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected Response backgroundTask() {

        // mAccountName was set in onActivityResult just before startTask.
        String googleId = getGoogleId(mAccountName);

        if (googleId == null) {
            return Response.newInstance(ERROR_AUTHORIZATION);
        }

        PreferencesUtils prefs = new PreferencesUtils(this);
        // The id is saved before checkAccounts runs and stays saved even if that check fails.
        prefs.setGoogleId(googleId);

        Response checkAccounts;
        AccountUtils accountUtils = new AccountUtils(this);
        checkAccounts = accountUtils.checkAccounts(false);

        // An error from the account check is passed on unchanged, so onError toasts it through
        // ErrorHandler.
        if (checkAccounts.isError()) {
            return checkAccounts;
        }

        DBOperations dbOperations = new DBOperations(this);
        List<?> accounts = dbOperations.getAccounts();

        // Example: one or more stored accounts gives ACCOUNT_EXIST, and an empty list gives
        // ACCOUNT_NOT_EXIST.
        return Response.newInstance( (accounts.size() > 0) ? ACCOUNT_EXIST : ACCOUNT_NOT_EXIST);
    }

    @Override
    protected void onError(Response response) {
        // Both known outcome codes finish this activity after starting the next screen, so going
        // back does not return to the tutorial.
        if (response.getError() == ACCOUNT_EXIST) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        if (response.getError() == ACCOUNT_NOT_EXIST) {
            Intent intent = new Intent(this, LoginActivity.class);
            // The login screen is told it is opened for the first time.
            intent.putExtra("isFirst", true);
            startActivity(intent);
            finish();
            return;
        }

        // The text for ERROR_AUTHORIZATION is registered just before the toast so that toastError
        // can find it; any other code from the account check also ends up here.
        ErrorHandler.getInstance().addError(ERROR_AUTHORIZATION, "Ошибка авторизации");
        ErrorHandler.getInstance().toastError(this, response);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ACCOUNT) {
            // A cancelled picker starts no task and leaves the user on the tutorial with only a
            // toast.
            if (resultCode == RESULT_OK) {
                mAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                startTask();
            } else {
                Toast.makeText(this, "Для продолжения нужно выбрать аккаунт.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
