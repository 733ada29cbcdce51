/*
 * Drives LoginActivity's QR button through Robolectric in two cases. With the camera permission
 * missing, the click should only request CAMERA. With the permission granted, the click should
 * launch CodeReaderActivity for a result. In the granted case the test builds the reader from the
 * exact intent the login screen started, feeds a code into its scanner view, and hands the
 * reader's result back to the login screen by hand, because Robolectric does not pass results
 * between activities itself. Each test starts from TestHost.freshProcess, so no state carries over
 * from one test to the next.
 */
package ru.tordarix.lombard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import me.dm7.barcodescanner.zbar.ZBarScannerView;
import ru.tordarix.lombard.activities.CodeReaderActivity;
import ru.tordarix.lombard.activities.LoginActivity;

/** Job 4: the QR button, the camera permission, the scanner and its result in the ID field. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Before
    public void setUp() throws Exception {
        TestHost.freshProcess();
    }

    @Test
    public void withoutCameraPermissionNoScannerOpens() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.qrButton).performClick();
        // Drains every started intent. An intent with a component would be an explicit screen
        // launch, so only intents without a component may appear here.
        for (Intent next; (next = shadowOf(login).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent());
        }
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void scannedCodeFillsTheIdField() {
        // Granted on the application shadow before the activity is built, so the permission check
        // at click time sees it.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.qrButton).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(CodeReaderActivity.class.getName(), scan.intent.getComponent().getClassName());

        CodeReaderActivity reader = Robolectric.buildActivity(CodeReaderActivity.class, scan.intent).setup().get();
        ViewGroup content = reader.findViewById(android.R.id.content);
        // The scanner view is expected to be the first child of the content root. The test
        // requires scan to return true for the code it feeds in.
        assertTrue(((ZBarScannerView) content.getChildAt(0)).scan("1001"));
        assertTrue(reader.isFinishing());

        // Passing scan.intent as the request lets the login screen match this result to the
        // request it made.
        shadowOf(login).receiveResult(scan.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        assertEquals("1001", ((EditText) login.findViewById(R.id.idEditText)).getText().toString());
    }
}
