/*
 * Wraps a text server reply and, when asked, parses its message as JSON at construction time,
 * keeping an object or an array but never both. Every constructor funnels into the four-argument
 * one, which hands code, message and title to Response, then tries the object parse and tries the
 * array parse only if that yields nothing. Accessors come in two families: get methods throw
 * JSONException when the needed structure or key is missing, while opt methods return a default or
 * null. Object accessors read mResponseObject and item accessors read mResponseArray, so callers
 * check isResponseObject or isResponseArray first.
 */
package ru.tordarix.vdgb_networklib.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.tordarix.vdgb_baseobjects.ErrorCode;
import ru.tordarix.vdgb_baseobjects.Response;
import ru.tordarix.vdgb_baseobjects.StringExts;
import ru.tordarix.vdgb_baseobjects.VdgbLogger;

public class ServerResponse extends Response {
    private static String TAG = "ServerResponse";

    /**
     * Set only when parseResponse was true and the trimmed message parsed as a JSON object; final,
     * so the parsed view cannot change after construction.
     */
    @Nullable
    private final JSONObject mResponseObject;

    /**
     * Non-null only when the object parse gave null and the message parsed as a JSON array, so at
     * most one of the two fields is set.
     */
    @Nullable
    private final JSONArray mResponseArray;

    public ServerResponse(int type) {
        super(type);
        mResponseObject = null;
        mResponseArray = null;
    }

    public ServerResponse(@Nullable String message, boolean parseResponse) {
        this(message, null, parseResponse);
    }

    public ServerResponse(@Nullable String message, @Nullable String title, boolean parseResponse) {
        // Responses built from a message alone carry no error.
        this(ErrorCode.ERROR_NONE, message, title, parseResponse);
    }

    public ServerResponse(int errorType, @Nullable String message) {
        this(errorType, message, false);
    }

    public ServerResponse(int errorType, @Nullable String message, @Nullable String title) {
        this(errorType, message, title, false);
    }

    public ServerResponse(int errorType, @Nullable String message, boolean parseResponse) {
        this(errorType, message, null, parseResponse);
    }

    /**
     * Parsing calls getMessage, so it can only run after the super call; with parseResponse false
     * both views stay null and every get accessor throws. Example: message "[1,2]" is refused by
     * the object parse because it starts with '[', then the array parse yields two items.
     */
    public ServerResponse(int errorType, @Nullable String message, @Nullable String title, boolean parseResponse) {
        super(errorType, message, title);
        if(parseResponse) {
            mResponseObject = getResponseObject();
            mResponseArray = mResponseObject == null ? getResponseArray() : null;
        } else {
            mResponseObject = null;
            mResponseArray = null;
        }
    }

    @Nullable
    public String getTitle() {
        return getName();
    }

    //region Работа с сообщением (структуры json)

    //region Простые значения (текст, числа)
    public boolean isResponseObject() {
        return mResponseObject != null;
    }

    /**
     * Throws when no object was parsed and, per org.json, when the key is absent; a non-string
     * value is turned into text instead of failing.
     */
    @NonNull
    public String getValue(@NonNull String key) throws JSONException {
        if(mResponseObject == null) throw typeMismatch(key, "getValue");
        return mResponseObject.getString(key);
    }

    public boolean getBoolValue(@NonNull String key) throws JSONException {
        if(mResponseObject == null) throw typeMismatch(key, "getBoolValue");
        return mResponseObject.getBoolean(key);
    }

    /**
     * Numeric getters coerce through org.json: {"n":"7"} gives 7 and {"n":7.9} gives 7, while
     * {"n":"x"} throws.
     */
    public int getIntValue(@NonNull String key) throws JSONException {
        if(mResponseObject == null) throw typeMismatch(key, "getIntValue");
        return mResponseObject.getInt(key);
    }

    public long getLongValue(@NonNull String key) throws JSONException {
        if(mResponseObject == null) throw typeMismatch(key, "getLongValue");
        return mResponseObject.getLong(key);
    }

    public double getDoubleValue(@NonNull String key) throws JSONException {
        if(mResponseObject == null) throw typeMismatch(key, "getDoubleValue");
        return mResponseObject.getDouble(key);
    }
    //endregion

    //region Вложенные структуры
    @NonNull
    public JSONObject getObject(@NonNull String key) throws JSONException {
        if(mResponseObject == null) throw typeMismatch(key, "getObject");
        return mResponseObject.getJSONObject(key);
    }

    @NonNull
    public JSONArray getJSONArray(@NonNull String key) throws JSONException {
        if(mResponseObject == null) throw typeMismatch(key, "getJSONArray");
        return mResponseObject.getJSONArray(key);
    }
    //endregion

    //region optValue

    public String optValue(@NonNull String key) {
        return mResponseObject == null ? null : mResponseObject.optString(key);
    }

    public String optValue(@NonNull String key, @NonNull String defaultValue) {
        // Here the default covers both cases, a missing object and a missing key.
        return mResponseObject == null ? defaultValue : mResponseObject.optString(key, defaultValue);
    }

    public boolean optBoolValue(@NonNull String key) {
        return optBoolValue(key, false);
    }

    public boolean optBoolValue(@NonNull String key, boolean defaultValue) {
        return mResponseObject == null ? defaultValue : mResponseObject.optBoolean(key, defaultValue);
    }

    public int optIntValue(@NonNull String key) {
        return optIntValue(key, 0);
    }

    /**
     * The default also applies when the value cannot become a number, so {"n":"x"} with no default
     * gives 0.
     */
    public int optIntValue(@NonNull String key, int defaultValue) {
        return mResponseObject == null ? defaultValue : mResponseObject.optInt(key, defaultValue);
    }

    public long optLongValue(@NonNull String key) {
        return optLongValue(key, 0L);
    }

    public long optLongValue(@NonNull String key, long defaultValue) {
        return mResponseObject == null ? defaultValue : mResponseObject.optLong(key, defaultValue);
    }

    public double optDoubleValue(@NonNull String key) {
        return optDoubleValue(key, 0.0);
    }

    public double optDoubleValue(@NonNull String key, double defaultValue) {
        return mResponseObject == null ? defaultValue : mResponseObject.optDouble(key, defaultValue);
    }

    /**
     * Null both when no object was parsed and when the key is absent or holds something other than
     * an object.
     */
    public JSONObject optObject(@NonNull String key) {
        return mResponseObject == null ? null : mResponseObject.optJSONObject(key);
    }

    public JSONArray optJSONArray(@NonNull String key) {
        return mResponseObject == null ? null : mResponseObject.optJSONArray(key);
    }
    //endregion

    //endregion

    //region Работа с массивами (массив описывается в строке message)
    public boolean isResponseArray() {
        return mResponseArray != null;
    }

    public int getResponseItemSize() {
        // Returns -1 when no array was parsed, which differs from 0 for a parsed empty "[]".
        return mResponseArray == null ? -1 : mResponseArray.length();
    }

    @Nullable
    public JSONObject getJsonItem(int index) throws JSONException {
        // Only a missing array throws; an index out of range or an element that is not an object
        // is logged and gives null, unlike the other item getters.
        if(mResponseArray == null) throw typeMismatch(index, "getJsonItem");
        try {
            return mResponseArray.getJSONObject(index);
        } catch (JSONException e) {
            VdgbLogger.e(TAG, "error: " + e.toString(), e);
            return null;
        }
    }

    @NonNull
    public String getItemValue(int index, @NonNull String key) throws JSONException {
        // Each item getter first requires the element at index to be an object, then reads the key
        // from it; either lookup failing throws JSONException.
        if(mResponseArray == null) throw typeMismatch(index, "getItemValue");
        return mResponseArray.getJSONObject(index).getString(key);
    }

    public boolean getItemBoolValue(int index, @NonNull String key) throws JSONException {
        if(mResponseArray == null) throw typeMismatch(index, "getItemBoolValue");
        return mResponseArray.getJSONObject(index).getBoolean(key);
    }

    public int getItemIntValue(int index, @NonNull String key) throws JSONException {
        if(mResponseArray == null) throw typeMismatch(index, "getItemIntValue");
        return mResponseArray.getJSONObject(index).getInt(key);
    }

    public long getItemLongValue(int index, @NonNull String key) throws JSONException {
        if(mResponseArray == null) throw typeMismatch(index, "getItemLongValue");
        return mResponseArray.getJSONObject(index).getLong(key);
    }

    public double getItemDoubleValue(int index, @NonNull String key) throws JSONException {
        if(mResponseArray == null) throw typeMismatch(index, "getItemDoubleValue");
        return mResponseArray.getJSONObject(index).getDouble(key);
    }

    @NonNull
    public JSONObject getItemObject(int index, @NonNull String key) throws JSONException {
        if(mResponseArray == null) throw typeMismatch(index, "getItemObject");
        return mResponseArray.getJSONObject(index).getJSONObject(key);
    }

    @NonNull
    public JSONArray getItemJSONArray(int index, @NonNull String key) throws JSONException {
        if(mResponseArray == null) throw typeMismatch(index, "getItemJSONArray");
        return mResponseArray.getJSONObject(index).getJSONArray(key);
    }

    public JSONObject optJsonItem(int index) {
        // Null for no array, for an index out of range and for an element that is not an object.
        return mResponseArray == null ? null : mResponseArray.optJSONObject(index);
    }

    public String optItemValue(int index, @NonNull String key) {
        // Same split as optValue: a missing array or item gives null, while a missing key inside
        // an existing item gives an empty string.
        if(mResponseArray == null) return null;
        JSONObject json = mResponseArray.optJSONObject(index);
        return json == null ? null : json.optString(key);
    }

    public String optItemValue(int index, @NonNull String key, @NonNull String defaultValue) {
        if(mResponseArray == null) return defaultValue;
        JSONObject json = mResponseArray.optJSONObject(index);
        return json == null ? defaultValue : json.optString(key, defaultValue);
    }

    public JSONObject optItemObject(int index, @NonNull String key) {
        if(mResponseArray == null) return null;
        JSONObject json = mResponseArray.optJSONObject(index);
        return json == null ? null : json.optJSONObject(key);
    }

    public JSONArray optItemJSONArray(int index, @NonNull String key) {
        if(mResponseArray == null) return null;
        JSONObject json = mResponseArray.optJSONObject(index);
        return json == null ? null : json.optJSONArray(key);
    }
    //endregion

    @Nullable
    private JSONObject getResponseObject() {
        try {
            String message = getMessage();
            if(StringExts.isNullOrEmpty(message)) return null;
            message = message.trim();
            // Skips short text, text with no '{' and text starting with '[', which is left for the
            // array parse; e.g. "  {\"a\":1}\n" trims and parses, "ok" returns null without
            // parsing, and "error {x" fails inside the parser and is logged.
            if(message.length() < 2
                    || message.indexOf('{') == -1
                    || message.startsWith("[")) return null;
            return new JSONObject(message);
        } catch (JSONException e) {
            VdgbLogger.e(TAG, "error: " + e.toString(), e);
            return null;
        }
    }

    @Nullable
    private JSONArray getResponseArray() {
        try {
            String message = getMessage();
            if(StringExts.isNullOrEmpty(message)) return null;
            message = message.trim();
            // Requires brackets at both ends after trimming: "[1,2]" parses to two items, while
            // "[1,2" returns null without parsing.
            if(message.length() < 2
                    || !message.startsWith("[")
                    || !message.endsWith("]")) return null;
            return new JSONArray(message);
        } catch (JSONException e) {
            VdgbLogger.e(TAG, "error: " + e.toString(), e);
            return null;
        }
    }

    @NonNull
    private static JSONException typeMismatch(@NonNull Object index, @NonNull String method) throws JSONException {
        // Throws the exception itself, naming the key or index and the calling method; the throw
        // statements at the call sites are never reached and only let the compiler see each
        // guarded branch end.
        throw new JSONException("Json object is null. Value (key or index) = " + index + ". " +
                "Error is occurs at the method " + method);
    }
}
