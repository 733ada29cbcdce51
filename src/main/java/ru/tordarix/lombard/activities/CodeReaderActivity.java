/*
 * Fills the screen with a ZBar camera preview, starts the camera with itself as handler on each
 * resume and stops it on each pause. The first decoded code ends the activity and carries its text
 * back to the caller.
 */
package ru.tordarix.lombard.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * Camera scanner for the client ID: the scanned text goes back in the "content" extra with
 * RESULT_CANCELED, as LoginActivity reads it.
 */
public class CodeReaderActivity extends AppCompatActivity implements ZBarScannerView.ResultHandler {

    private ZBarScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZBarScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the front, which is why onResume starts
        // it again.
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        Intent intent = new Intent();
        intent.putExtra("content", result.getContents());
        setResult(RESULT_CANCELED, intent);
        // Finishing right after the first result means no later frame is handled.
        finish();
    }
}
