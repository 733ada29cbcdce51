package ru.tordarix.vdgb_networklib.encryption;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.tordarix.vdgb_networklib.RarusServerOperation;
import ru.tordarix.vdgb_networklib.data.HttpParameter;
import ru.tordarix.vdgb_networklib.data.Key;
import ru.tordarix.vdgb_networklib.data.ServerResponse;

/**
 * Fetches the members' RSA public keys from the key server. The server address can be set with
 * the system property "vdgb.keys.url".
 */
public class KeyHandler extends RarusServerOperation {

    /**
     * Read once when the class loads; setting the property later has no effect.
     */
    private static final String KEYS_URL = System.getProperty("vdgb.keys.url", "https://keys.pawnshop-service.example/api/");

    public KeyHandler() {
        super(KEYS_URL);
    }

    /**
     * Returns one key per requested id, in the same order; null where the server sent none or the
     * request failed.
     */
    public List<Key> getKeys(String token, List<String> memberIds) {
        List<HttpParameter> parameters = new ArrayList<>();
        // String.valueOf turns a null token into the text "null".
        parameters.add(new HttpParameter("token", String.valueOf(token)));
        parameters.add(new HttpParameter("id_member", memberIds));
        ServerResponse response = getData(METHOD_GET, "keys", parameters);

        List<Key> received = new ArrayList<>();
        // On an error response or with no "keys" array, nothing is received and every result is
        // null.
        JSONArray keys = response.isError() ? null : response.optJSONArray("keys");
        for (int i = 0; keys != null && i < keys.length(); i++) {
            JSONObject key = keys.optJSONObject(i);
            // Entries lacking any of the three fields are skipped.
            if (key != null && key.has("id_member") && key.has("exponent") && key.has("modulus")) {
                received.add(new Key(key.optString("id_member"), key.optString("exponent"), key.optString("modulus")));
            }
        }

        List<Key> result = new ArrayList<>();
        // Keeps the requested order and size: ids [a, b] with only b returned give [null, key of
        // b].
        for (String id : memberIds) {
            result.add(Key.getKeyForId(received, id));
        }
        return result;
    }
}
