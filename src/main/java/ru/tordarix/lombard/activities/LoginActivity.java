/*
 * Screen where the user adds an account by typing an ID or scanning it with the camera. The enter
 * button calls startTask for a non-empty ID. The overrides backgroundTask, onTaskStateChanged,
 * onDone and onError supply the work, the busy-state UI and the success and failure handling. On
 * success the screen either returns RESULT_OK when started with need_result, or opens
 * MainActivity; in both cases it finishes. The QR button obtains camera permission and then opens
 * CodeReaderActivity, whose returned content fills the ID field. A demo button opens MainActivity
 * with isDemo set.
 */
package ru.tordarix.lombard.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import ru.tordarix.lombard.R;
import ru.tordarix.lombard.logic.AccountUtils;
import ru.tordarix.lombard.logic.AnalyticUtils;
import ru.tordarix.vdgb_baseobjects.Response;
import ru.tordarix.vdgb_baseobjects.StringExts;
import ru.tordarix.vdgb_baseobjects.VdgbLogger;
import ru.tordarix.vdgb_networklib.ServerConnOperation;

public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";
    /**
     * This request code lets onActivityResult tell the scanner's result apart from other results.
     */
    private static final int QR_REQUEST_CODE = 10002;
    /**
     * Callers set this extra to true to get RESULT_OK back instead of having MainActivity opened.
     */
    public static final String NEED_RESULT_TAG = "need_result";

    private Button mEnterButton;
    private EditText mIdEditText;
    private ProgressBar mProgressBar;
    private ImageButton mQrButton;
    private boolean mNeedResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mNeedResult = getIntent().getBooleanExtra(NEED_RESULT_TAG, false);

        mEnterButton = findViewById(R.id.enterButton);
        mIdEditText = findViewById(R.id.idEditText);
        mProgressBar = findViewById(R.id.progressBar);
        mQrButton = findViewById(R.id.qrButton);
        mQrButton.setOnClickListener(v -> {
            // Without the camera permission it is requested first, and onRequestPermissionsResult
            // opens the scanner once it is granted.
            if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.CAMERA}, 0);
            } else {
                AnalyticUtils.sendQROpensEvent();
                startActivityForResult(new Intent(LoginActivity.this, CodeReaderActivity.class), QR_REQUEST_CODE);
            }
        });

        // обработчик нажатия кнопки
        mEnterButton.setOnClickListener(view -> {
            String id = String.valueOf(mIdEditText.getText());
            // An empty ID only shows a toast; backgroundTask reads the field again when the task
            // runs.
            if (id.isEmpty()) {
                Toast.makeText(view.getContext(), "Введите ИД", Toast.LENGTH_LONG).show();
            } else {
                startTask();
            }
        });

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // On a first launch the screen is full-screen with the toolbar hidden; otherwise it gets
        // an up button and a title.
        boolean isFirst = getIntent().getBooleanExtra("isFirst", false);
        if (isFirst) {
            setFullScreen();
        } else {
            // The action bar is non-null here because setSupportActionBar was just called with the
            // toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Новый билет");
        }

        findViewById(R.id.demoButton).setOnClickListener(v -> {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            intent.putExtra("isDemo", true);
            startActivity(intent);
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since only CAMERA is requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AnalyticUtils.sendQROpensEvent();
            startActivityForResult(new Intent(LoginActivity.this, CodeReaderActivity.class), QR_REQUEST_CODE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onTaskStateChanged(boolean running) {
        super.onTaskStateChanged(running);
        // While the task runs, input and scanning are disabled and the enter button is swapped for
        // the progress bar, so the ID cannot change mid-request.
        mIdEditText.setEnabled(!running);
        mQrButton.setEnabled(!running);
        mEnterButton.setVisibility(running ? View.GONE : View.VISIBLE);
        mProgressBar.setVisibility(running ? View.VISIBLE : View.GONE);
    }

    @Override
    protected Response backgroundTask() {
        String id = String.valueOf(mIdEditText.getText());
        // Adding an account with an existing ID gives ERROR_ACTION_ALREADY_DONE. An unknown ID gives
        // ERROR_INCORRECT_DATA.
        return new AccountUtils(this).addAccount(id);
    }

    @Override
    protected String getScreenName() {
        return "Логин";
    }

    @Override
    protected void onDone() {
        super.onDone();
        VdgbLogger.d(TAG, "onDone mNeedResult = " + (mNeedResult ? 1 : 0));
        if (mNeedResult) {
            // The caller gets RESULT_OK with no data, and finish below closes this screen in both
            // branches.
            setResult(RESULT_OK);
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    protected void onError(Response response) {
        super.onError(response);
        int errorCode = response.getError();
        String errorText;
        // These three codes have fixed texts. Any other code shows the server message, or a
        // generic text when the message is empty.
        switch (errorCode) {
            case ServerConnOperation.ERROR_INCORRECT_DATA:
                errorText = "Неверный ИД.";
                break;
            case ServerConnOperation.ERROR_CONNECTION:
                errorText = "Нет соединения.";
                break;
            case ServerConnOperation.ERROR_ACTION_ALREADY_DONE:
                errorText = "Данный ИД уже добавлен.";
                break;
            default:
                // For example, code 5 with an empty server message shows "Ошибка №5".
                errorText = StringExts.isNullOrEmpty(response.getMessage()) ? "Ошибка №" + errorCode : response.getMessage();
        }
        Toast.makeText(this, errorText, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // при закрытии сканера кнопкой «назад» data приходит null
        if (requestCode == QR_REQUEST_CODE && resultCode == RESULT_CANCELED && data != null) {
            AnalyticUtils.sendQRReadEvent();
            // The scanned "content" only fills the field; the account is added after the user
            // presses enter.
            String id = data.getStringExtra("content");
            mIdEditText.setText(id);
        }
    }
}
