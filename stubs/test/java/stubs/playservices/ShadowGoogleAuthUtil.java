/*
 * Stand-in for Google Play services' GoogleAuthUtil (a Robolectric shadow): no Play services app
 * exists in the host. getAccountId answers for a Google account that the device's AccountManager
 * holds, with an id that stays the same for that account, and fails for any other.
 */
package stubs.playservices;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

@Implements(GoogleAuthUtil.class)
public class ShadowGoogleAuthUtil {

    @Implementation
    public static String getAccountId(Context context, String accountName) throws GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                // Name-based UUID, not the id Google assigns.
                return UUID.nameUUIDFromBytes(account.name.getBytes(StandardCharsets.UTF_8)).toString();
            }
        }
        throw new GoogleAuthException("No such account: " + accountName);
    }
}
