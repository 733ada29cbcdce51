/*
 * Stand-in for Google Play services' availability check (a Robolectric shadow): no Play services
 * app exists in the host, so GoogleApiAvailability answers that services are there, and the app's
 * sign-in can go on to the account picker, whose answer is the run's own.
 */
package stubs.playservices;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS; real one may report SERVICE_MISSING.
        return ConnectionResult.SUCCESS;
    }
}
