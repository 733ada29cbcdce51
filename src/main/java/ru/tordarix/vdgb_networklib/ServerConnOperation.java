/*
 * Sends GET, form POST and JSON POST requests to a base URL through HttpURLConnection and turns
 * the reply into a ServerResponse or a ServerBinaryResponse. The static query, getQuery and
 * postQuery helpers each build a fresh instance and call getData. The getData and getBinaryData
 * methods call getResponse or getBinaryResponse, which choose an execute method by HTTP verb; the
 * async variants run the same getData inside a BackgroundRTask and pass the result to a listener.
 * Each request writes its HTTP code into the shared mStatus field, which getData reads right
 * afterwards to set the result status. HTTPS connections get a TLSSocketFactory and the redirect
 * setting from setTslOrSsl. An execute method returns null when the exchange fails, and getData
 * turns that into ERROR_CONNECTION.
 */
package ru.tordarix.vdgb_networklib;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import ru.tordarix.vdgb_async_activity.AbstractResultTaskCallbacks;
import ru.tordarix.vdgb_async_activity.AsyncParamResponse;
import ru.tordarix.vdgb_async_activity.BackgroundParamTask;
import ru.tordarix.vdgb_async_activity.BackgroundRTask;
import ru.tordarix.vdgb_baseobjects.ErrorHandler;
import ru.tordarix.vdgb_baseobjects.StringExts;
import ru.tordarix.vdgb_baseobjects.VdgbLogger;
import ru.tordarix.vdgb_networklib.data.HttpParameter;
import ru.tordarix.vdgb_networklib.data.ServerBinaryResponse;
import ru.tordarix.vdgb_networklib.data.ServerResponse;

/**
 * An instance holds a fixed base URL and whether it is HTTPS. It also holds the status of its last
 * request and a redirect flag, and both of these change between calls. A status read from it
 * therefore belongs to the most recent request made on that instance.
 */
public class ServerConnOperation implements Parcelable {
    /**
     * getData reports ERROR_NONE (-1) for any HTTP status below 400 and passes statuses of 400 and
     * up through unchanged, so a 404 reply yields status 404 rather than one of these constants.
     */
    public static final int ERROR_NONE = -1;
    public static final int ERROR_UNEXPECTED_RESPONSE = -3;
    public static final int ERROR_INCORRECT_DATA = 2;
    public static final int ERROR_ACCESS_DENIED = 4;
    public static final int ERROR_OLD_APP_VERSION = 5;
    public static final int ERROR_ACTION_ALREADY_DONE = 6;
    public static final int ERROR_ACTION_NOT_DONE = 7;
    public static final int ERROR_INCORRECT_METHOD = 8;
    public static final int ERROR_READ_FILE = 9;
    /**
     * The getData and getBinaryData methods return ERROR_CONNECTION (11) whenever the execute step
     * produced null, meaning no reply text or bytes could be obtained.
     */
    public static final int ERROR_CONNECTION = 11;
    public static final int ERROR_AUTHORIZATION = 12;
    public static final int ERROR_TOKEN_NOT_CREATED = 13;
    public static final int ERROR_TOKEN_EXPIRED = 14;
    public static final int ERROR_ACCOUNT_NOT_ACTIVATED = 15;
    public static final int ERROR_INCORRECT_USER = 16;
    public static final int ERROR_LICENSE = 17;

    public static final int ERROR_INVALID_DATA = 531;

    private static final String TAG = ServerConnOperation.class.getSimpleName();
    /**
     * The redirect default for static helpers that take no followRedirects argument. It is read
     * when each instance is built, so changing it affects only requests created afterwards.
     */
    public static boolean sIsFollowRedirects = true;
    /**
     * When true, getResponse logs every text reply in full. When false, replies longer than
     * maxResponseLogLength are shortened in the log.
     */
    protected static boolean isDetailLog = true;
    /**
     * The number of characters kept in a shortened log line: a 100-character reply logs its first
     * 60 characters followed by "...".
     */
    protected static int maxResponseLogLength = 60;
    /**
     * Passed to TLSSocketFactory on each HTTPS request, so a change applies only to connections
     * opened after it.
     */
    public static boolean sIsOnlyTLSv12 = false;
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    static {
        // Registers messages for several codes with the ErrorHandler singleton once, when the
        // class is first loaded. Codes not listed here get no message from this block.
        ErrorHandler errorHandler = ErrorHandler.getInstance();
        errorHandler.addError(ERROR_CONNECTION, "Нет соединения с сервером.");
        errorHandler.addError(ERROR_AUTHORIZATION, "Ошибка авторизации.");
        errorHandler.addError(ERROR_TOKEN_NOT_CREATED, "Ошибка создания токена.");
        errorHandler.addError(ERROR_TOKEN_EXPIRED, "Срок действия токена истек");
        errorHandler.addError(ERROR_ACCOUNT_NOT_ACTIVATED, "Аккаунт не активирован.");
        errorHandler.addError(ERROR_INCORRECT_USER, "Аккаунт не существует.");
        errorHandler.addError(ERROR_UNEXPECTED_RESPONSE, "Неизвестная серверная ошибка.");
    }

    /**
     * HTTP status of the last request. It is reset to 200 at the start of each request and stays
     * 200 if the request fails before a response code is read.
     */
    protected int mStatus;
    protected String mServerURL;
    /**
     * Decides whether setTslOrSsl runs for each connection. Because it is final, it is set once in
     * the constructors and never recomputed.
     */
    protected final boolean mIsHttps;

    /**
     * Applied to a connection only inside setTslOrSsl, so it takes effect only for HTTPS requests.
     * The getData overloads that take a followRedirects argument overwrite it for the current call
     * and for every later call on this instance.
     */
    boolean mIsFollowRedirects;
    /**
     * Set by the constructors and carried through writeToParcel and the Parcel constructor.
     */
    private boolean mIsBinaryResult;

    /**
     * Builds a throwaway instance with the global redirect setting and runs the request on the
     * calling thread, blocking until a reply arrives or the request fails.
     */
    public static ServerResponse query(String urlString, String method, String path,
                                       List<HttpParameter> params, boolean addCodes) {
        ServerConnOperation connector = new ServerConnOperation(urlString, sIsFollowRedirects);
        return connector.getData(method, path, params, addCodes);
    }

    /**
     * A single key/value pair becomes a one-element parameter list inside getData.
     */
    public static ServerResponse query(String urlString, String method, String path, String key,
                                       String value, boolean addCodes) {
        ServerConnOperation connector = new ServerConnOperation(urlString, sIsFollowRedirects);
        return connector.getData(method, path, key, value, addCodes);
    }

    /**
     * Same as the list form, but it uses the given redirect flag instead of sIsFollowRedirects.
     */
    public static ServerResponse query(String urlString, String method, String path,
                                       List<HttpParameter> params, boolean addCodes,
                                       boolean followRedirects) {
        ServerConnOperation connector = new ServerConnOperation(urlString, followRedirects);
        return connector.getData(method, path, params, addCodes);
    }

    /**
     * Map entries are converted to HttpParameter objects in the map's iteration order, so a
     * HashMap gives no fixed parameter order.
     */
    public static ServerResponse query(String urlString, String method, String path,
                                       @NonNull Map<String, String> params, boolean addCodes) {
        ServerConnOperation connector = new ServerConnOperation(urlString, sIsFollowRedirects);
        return connector.getData(method, path, params, addCodes);
    }

    public static ServerResponse query(String urlString, String method, String path,
                                       @NonNull Map<String, String> params, boolean addCodes,
                                       boolean followRedirects) {
        ServerConnOperation connector = new ServerConnOperation(urlString, followRedirects);
        return connector.getData(method, path, params, addCodes);
    }

    /**
     * The GET helpers without a path argument pass a null path, so only urlString is handed to
     * StringExts.append.
     */
    public static ServerResponse getQuery(String urlString, List<HttpParameter> params, boolean addCodes) {
        return query(urlString, METHOD_GET, null, params, addCodes);
    }

    public static ServerResponse getQuery(String urlString, String key, String value, boolean addCodes) {
        return query(urlString, METHOD_GET, null, key, value, addCodes);
    }

    public static ServerResponse getQuery(String urlString, @NonNull Map<String, String> params, boolean addCodes) {
        return query(urlString, METHOD_GET, null, params, addCodes);
    }

    public static ServerResponse getQuery(String urlString, boolean addCodes) {
        // The cast picks the List overload of query. A bare null would match both the List and Map
        // versions, and the call would not compile.
        return query(urlString, METHOD_GET, null, (List<HttpParameter>) null, addCodes);
    }

    public static ServerResponse getQuery(String urlString, String path, boolean addCodes) {
        return query(urlString, METHOD_GET, path, (List<HttpParameter>) null, addCodes);
    }

    public static ServerResponse getQuery(String urlString, String path, List<HttpParameter> params, boolean addCodes) {
        return query(urlString, METHOD_GET, path, params, addCodes);
    }

    public static ServerResponse getQuery(String urlString, String path, String key, String value, boolean addCodes) {
        return query(urlString, METHOD_GET, path, key, value, addCodes);
    }

    public static ServerResponse getQuery(String urlString, String path, @NonNull Map<String, String> params, boolean addCodes) {
        return query(urlString, METHOD_GET, path, params, addCodes);
    }

    public static ServerResponse postQuery(String urlString, List<HttpParameter> params, boolean addCodes) {
        return query(urlString, METHOD_POST, null, params, addCodes);
    }

    public static ServerResponse postQuery(String urlString, String key, String value, boolean addCodes) {
        return query(urlString, METHOD_POST, null, key, value, addCodes);
    }

    public static ServerResponse postQuery(String urlString, @NonNull Map<String, String> params, boolean addCodes) {
        return query(urlString, METHOD_POST, null, params, addCodes);
    }

    /**
     * The JSON body is sent by POST with Content-Type application/json, and the path is joined
     * onto urlString.
     */
    public static ServerResponse postQuery(String urlString, String path, @NonNull JSONObject json, boolean addCodes) {
        ServerConnOperation connector = new ServerConnOperation(urlString, sIsFollowRedirects);
        return connector.getData(path, json, addCodes);
    }

    /**
     * Asynchronous counterpart of query. It returns at once, and the listener later receives the
     * ServerResponse from the BackgroundRTask.
     */
    public static void asyncQuery(String urlString, String method, String path,
                                  List<HttpParameter> params, boolean addCodes,
                                  final AsyncResponse listener) {
        ServerConnOperation connector = new ServerConnOperation(urlString, sIsFollowRedirects);
        connector.getAsyncData(method, path, params, addCodes, listener);
    }

    public static void asyncQuery(String urlString, String method, String path, String key,
                                  String value, boolean addCodes, final AsyncResponse listener) {
        ServerConnOperation connector = new ServerConnOperation(urlString, sIsFollowRedirects);
        connector.getAsyncData(method, path, key, value, addCodes, listener);
    }

    /**
     * Passes the binary flag to the constructor and then runs the text getAsyncData path, so the
     * listener receives a ServerResponse.
     */
    public static void asyncQuery(String urlString, String method, String path,
                                  List<HttpParameter> params, boolean addCodes,
                                  boolean followRedirects, boolean iIsBinaryResult,
                                  final AsyncResponse listener) {
        ServerConnOperation connector = new ServerConnOperation(urlString,
                followRedirects, iIsBinaryResult);
        connector.getAsyncData(method, path, params, addCodes, listener);
    }

    public static void asyncQuery(String urlString, String method, String path,
                                  @NonNull Map<String, String> params, boolean addCodes,
                                  final AsyncResponse listener) {
        ServerConnOperation connector = new ServerConnOperation(urlString, sIsFollowRedirects);
        connector.getAsyncData(method, path, params, addCodes, listener);
    }

    public static void asyncQuery(String urlString, String method, String path,
                                  @NonNull Map<String, String> params, boolean addCodes,
                                  boolean followRedirects,
                                  final AsyncResponse listener) {
        ServerConnOperation connector = new ServerConnOperation(urlString, followRedirects);
        connector.getAsyncData(method, path, params, addCodes, listener);
    }

    /**
     * GET wrappers over asyncQuery with a null path; each one differs only in how the parameters
     * are supplied.
     */
    public static void getAsyncQuery(String urlString, List<HttpParameter> params, boolean addCodes, final AsyncResponse listener) {
        asyncQuery(urlString, METHOD_GET, null, params, addCodes, listener);
    }

    public static void getAsyncQuery(String urlString, String key, String value, boolean addCodes, final AsyncResponse listener) {
        asyncQuery(urlString, METHOD_GET, null, key, value, addCodes, listener);
    }

    public static void getAsyncQuery(String urlString, @NonNull Map<String, String> params, boolean addCodes, final AsyncResponse listener) {
        asyncQuery(urlString, METHOD_GET, null, params, addCodes, listener);
    }

    public static void getAsyncQuery(String urlString, boolean addCodes, final AsyncResponse listener) {
        // The cast chooses the List overload of asyncQuery, as in getQuery.
        asyncQuery(urlString, METHOD_GET, null, (List<HttpParameter>) null, addCodes, listener);
    }

    public static void getAsyncQuery(String urlString, String path, boolean addCodes, final AsyncResponse listener) {
        asyncQuery(urlString, METHOD_GET, path, (List<HttpParameter>) null, addCodes, listener);
    }

    public static void getAsyncQuery(String urlString, String path, List<HttpParameter> params, boolean addCodes, final AsyncResponse listener) {
        asyncQuery(urlString, METHOD_GET, path, params, addCodes, listener);
    }

    public static void getAsyncQuery(String urlString, String path, String key, String value, boolean addCodes, final AsyncResponse listener) {
        asyncQuery(urlString, METHOD_GET, path, key, value, addCodes, listener);
    }

    public static void getAsyncQuery(String urlString, String path, @NonNull Map<String, String> params, boolean addCodes, final AsyncResponse listener) {
        asyncQuery(urlString, METHOD_GET, path, params, addCodes, listener);
    }

    /**
     * POST form wrappers. The encoded parameters travel in the request body instead of the URL.
     */
    public static void postAsyncQuery(String urlString, List<HttpParameter> params, boolean addCodes, final AsyncResponse listener) {
        asyncQuery(urlString, METHOD_POST, null, params, addCodes, listener);
    }

    public static void postAsyncQuery(String urlString, String key, String value, boolean addCodes, final AsyncResponse listener) {
        asyncQuery(urlString, METHOD_POST, null, key, value, addCodes, listener);
    }

    public static void postAsyncQuery(String urlString, @NonNull Map<String, String> params, boolean addCodes, final AsyncResponse listener) {
        asyncQuery(urlString, METHOD_POST, null, params, addCodes, listener);
    }

    /**
     * Posts json as the body to urlString joined with path, on a background task.
     */
    public static void postAsyncQuery(String urlString, String path, @NonNull JSONObject json, boolean addCodes, final AsyncResponse listener) {
        ServerConnOperation connector = new ServerConnOperation(urlString, sIsFollowRedirects);
        connector.getAsyncData(path, json, addCodes, listener);
    }

    public static void postAsyncQuery(String urlString, @NonNull JSONObject json, boolean addCodes, final AsyncResponse listener) {
        // Passes a null path, so the JSON goes to urlString as given.
        ServerConnOperation.postAsyncQuery(urlString, null, json, addCodes, listener);
    }

    public ServerConnOperation(String urlString) {
        // Follows redirects by default, unlike the static helpers, which use sIsFollowRedirects.
        this(urlString, true, false);
    }

    public ServerConnOperation(String urlString, boolean followRedirects) {
        this(urlString, followRedirects, false);
    }

    /**
     * Status starts at 200, so getStatus reports 200 before any request runs. urlString must not
     * be null, because indexOf is called on it.
     */
    public ServerConnOperation(String urlString, boolean followRedirects, boolean iIsBinaryResult) {
        mServerURL = urlString;
        mIsHttps = (mServerURL.indexOf("https") == 0);
        mIsFollowRedirects = followRedirects;
        mIsBinaryResult = iIsBinaryResult;
        mStatus = 200;
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean IsHttps() {
        return mIsHttps;
    }

    /**
     * Converts the map to a list, then delegates to the list overload, which also overwrites the
     * instance redirect flag.
     */
    public ServerResponse getData(String method, String path, @NonNull Map<String, String> params, boolean addCodes, boolean followRedirects) {
        List<HttpParameter> paramsList = new ArrayList<>();
        for (Map.Entry<String, String> pair : params.entrySet()) {
            paramsList.add(new HttpParameter(pair.getKey(), pair.getValue()));
        }
        return getData(method, path, paramsList, addCodes, followRedirects);
    }

    public ServerResponse getData(String method, String path, @NonNull Map<String, String> params, boolean addCodes) {
        List<HttpParameter> paramsList = new ArrayList<>();
        for (Map.Entry<String, String> pair : params.entrySet()) {
            paramsList.add(new HttpParameter(pair.getKey(), pair.getValue()));
        }
        return getData(method, path, paramsList, addCodes);
    }

    /**
     * Maps the text reply to a ServerResponse. A null reply becomes ERROR_CONNECTION; otherwise
     * the status comes from mStatus, which getResponse has just set.
     */
    public ServerResponse getData(String method, String path, List<HttpParameter> params, boolean addCodes) {
        String response = getResponse(method, path, params);
        if (response == null) {
            return new ServerResponse(ERROR_CONNECTION);
        } else {
            // Example: a 302 or 200 reply gives ERROR_NONE, and a 500 reply gives 500 with the
            // error body as text. An error reply without a body arrives as "", not null, so it
            // still carries its HTTP status.
            int status = (mStatus < 400) ? ERROR_NONE : mStatus;
            return new ServerResponse(status, response, addCodes);
        }
    }

    public ServerResponse getData(String method, String path, String key, String value, boolean addCodes) {
        List<HttpParameter> params = new ArrayList<>();
        params.add(new HttpParameter(key, value));
        return getData(method, path, params, addCodes);
    }

    public ServerResponse getData(String method, String path, List<HttpParameter> params, boolean addCodes, boolean followRedirects) {
        // The change persists, so later calls on this instance that take no redirect argument keep
        // this value.
        mIsFollowRedirects = followRedirects;
        String response = getResponse(method, path, params);
        if (response == null) {
            return new ServerResponse(ERROR_CONNECTION);
        } else {
            int status = (mStatus < 400) ? ERROR_NONE : mStatus;
            return new ServerResponse(status, response, addCodes);
        }
    }

    public ServerResponse getData(JSONObject json, boolean addCodes) {
        // A null path makes the JSON go to the base URL.
        return getData(null, json, addCodes);
    }

    /**
     * JSON variant that uses the same status mapping as the form request.
     */
    public ServerResponse getData(String path, JSONObject json, boolean addCodes) {
        String response = getResponse(path, json);
        if (response == null) {
            return new ServerResponse(ERROR_CONNECTION);
        } else {
            int status = (mStatus < 400) ? ERROR_NONE : mStatus;
            return new ServerResponse(status, response, addCodes);
        }
    }

    public ServerResponse getData(JSONObject json, boolean addCodes, boolean followRedirects) {
        return getData(null, json, addCodes, followRedirects);
    }

    public ServerResponse getData(String path, JSONObject json, boolean addCodes, boolean followRedirects) {
        // Overwrites the instance redirect flag before posting, just as the list overload does.
        mIsFollowRedirects = followRedirects;
        String response = getResponse(path, json);
        if (response == null) {
            return new ServerResponse(ERROR_CONNECTION);
        } else {
            int status = (mStatus < 400) ? ERROR_NONE : mStatus;
            return new ServerResponse(status, response, addCodes);
        }
    }

    /**
     * Map form of getBinaryData; parameter order follows the map's iteration order.
     */
    public ServerBinaryResponse getBinaryData(String method, String path, @NonNull Map<String, String> params) {
        List<HttpParameter> paramsList = new ArrayList<>();
        for (Map.Entry<String, String> pair : params.entrySet()) {
            paramsList.add(new HttpParameter(pair.getKey(), pair.getValue()));
        }
        return getBinaryData(method, path, paramsList);
    }

    /**
     * Same status mapping as getData, applied to bytes. A failure while reading the body also
     * yields null and therefore ERROR_CONNECTION.
     */
    public ServerBinaryResponse getBinaryData(String method, String path, List<HttpParameter> params) {
        byte[] response = getBinaryResponse(method, path, params);
        if (response == null) {
            return new ServerBinaryResponse(ERROR_CONNECTION);
        } else {
            int status = (mStatus < 400) ? ERROR_NONE : mStatus;
            return new ServerBinaryResponse(status, response);
        }
    }

    public ServerBinaryResponse getBinaryData(String method, String path, String key, String value) {
        List<HttpParameter> params = new ArrayList<>();
        params.add(new HttpParameter(key, value));
        return getBinaryData(method, path, params);
    }

    public void getAsyncData(final String method, final String path, @NonNull Map<String, String> params, final boolean addCodes, final AsyncResponse listener) {
        List<HttpParameter> paramsList = new ArrayList<>();
        for (Map.Entry<String, String> pair : params.entrySet()) {
            paramsList.add(new HttpParameter(pair.getKey(), pair.getValue()));
        }
        getAsyncData(method, path, paramsList, addCodes, listener);
    }

    /**
     * Runs getData in the task's doInBackground and hands its result to listener in onPostExecute.
     * While the task runs, it writes this instance's mStatus.
     */
    public void getAsyncData(final String method, final String path, final List<HttpParameter> params, final boolean addCodes, final AsyncResponse listener) {
        BackgroundRTask<ServerResponse> task = BackgroundRTask.newInstance(
                new AbstractResultTaskCallbacks<ServerResponse>() {
                    @Override
                    public ServerResponse doInBackground(BackgroundParamTask.AsyncProgress<Object> values) {
                        return getData(method, path, params, addCodes);
                    }

                    @Override
                    public void onPostExecute(ServerResponse result) {
                        listener.onResult(result);
                    }
                });
        // Nothing is requested until startTask; this method returns without waiting for the
        // result.
        task.startTask();
    }

    public void getAsyncData(final String method, final String path, final String key, final String value, final boolean addCodes, final AsyncResponse listener) {
        BackgroundRTask<ServerResponse> task = BackgroundRTask.newInstance(
                new AbstractResultTaskCallbacks<ServerResponse>() {
                    @Override
                    public ServerResponse doInBackground(BackgroundParamTask.AsyncProgress<Object> values) {
                        return getData(method, path, key, value, addCodes);
                    }

                    @Override
                    public void onPostExecute(ServerResponse result) {
                        listener.onResult(result);
                    }
                });
        task.startTask();
    }

    /**
     * JSON POST on a task; the listener receives the same ServerResponse that getData(path, json,
     * addCodes) would return.
     */
    public void getAsyncData(final String path, final JSONObject json, final boolean addCodes, final AsyncResponse listener) {
        BackgroundRTask<ServerResponse> task = BackgroundRTask.newInstance(
                new AbstractResultTaskCallbacks<ServerResponse>() {
                    @Override
                    public ServerResponse doInBackground(BackgroundParamTask.AsyncProgress<Object> values) {
                        return getData(path, json, addCodes);
                    }

                    @Override
                    public void onPostExecute(ServerResponse result) {
                        listener.onResult(result);
                    }
                });
        task.startTask();
    }

    public void getAsyncBinaryData(final String method, final String path, @NonNull Map<String, String> params, final AsyncBinaryResponse listener) {
        List<HttpParameter> paramsList = new ArrayList<>();
        for (Map.Entry<String, String> pair : params.entrySet()) {
            paramsList.add(new HttpParameter(pair.getKey(), pair.getValue()));
        }
        getAsyncBinaryData(method, path, paramsList, listener);
    }

    /**
     * Binary counterpart of getAsyncData; the listener receives a ServerBinaryResponse built by
     * getBinaryData.
     */
    public void getAsyncBinaryData(final String method, final String path, final List<HttpParameter> params, final AsyncBinaryResponse listener) {
        BackgroundRTask<ServerBinaryResponse> task = BackgroundRTask.newInstance(
                new AbstractResultTaskCallbacks<ServerBinaryResponse>() {
                    @Override
                    public ServerBinaryResponse doInBackground(BackgroundParamTask.AsyncProgress<Object> values) {
                        return getBinaryData(method, path, params);
                    }

                    @Override
                    public void onPostExecute(ServerBinaryResponse result) {
                        listener.onResult(result);
                    }
                });
        task.startTask();
    }

    public void getAsyncBinaryData(final String method, final String path, final String key, final String value, final AsyncBinaryResponse listener) {
        BackgroundRTask<ServerBinaryResponse> task = BackgroundRTask.newInstance(
                new AbstractResultTaskCallbacks<ServerBinaryResponse>() {
                    @Override
                    public ServerBinaryResponse doInBackground(BackgroundParamTask.AsyncProgress<Object> values) {
                        return getBinaryData(method, path, key, value);
                    }

                    @Override
                    public void onPostExecute(ServerBinaryResponse result) {
                        listener.onResult(result);
                    }
                });
        task.startTask();
    }

    /**
     * Sends a form request and returns the reply text, or null on failure. mStatus is reset first,
     * so a failure that happens before a response code is read leaves 200 instead of the previous
     * request's status.
     */
    protected final String getResponse(String method, String path, List<HttpParameter> params) {
        String result;
        mStatus = 200;
        String url = StringExts.append(mServerURL, path);
        // The same encoded string serves as the query string for GET and as the body for POST.
        String requestParams = HttpParameter.parametersToString(params);

        // A method other than GET or POST throws IllegalArgumentException, which no getData
        // variant catches. A null method throws NullPointerException, because switching on a null
        // String does so.
        switch (method) {
            case METHOD_GET:
                result = executeGet(url, requestParams);
                break;
            case METHOD_POST:
                result = executePost(url, requestParams, null);
                break;
            default:
                throw new IllegalArgumentException("No such method " + method);
        }

        // Logging happens after the exchange, so the logged status is the one this request just
        // set.
        VdgbLogger.d(TAG, "URL: " + url);
        VdgbLogger.d(TAG, "PARAMS: " + requestParams);
        // With detail logging, the whole reply goes to the log. Otherwise a null reply is logged
        // as null, and longer replies are cut at maxResponseLogLength.
        if (isDetailLog) {
            VdgbLogger.d(TAG, "mStatus = " + mStatus + "; RESPONSE: " + result);
        } else {
            if (result == null) {
                VdgbLogger.d(TAG, "mStatus = " + mStatus + "; RESPONSE: null");
            } else {
                if (result.length() <= maxResponseLogLength) {
                    VdgbLogger.d(TAG, "mStatus = " + mStatus + "; RESPONSE: " + result);
                } else {
                    // Example: with the limit 60 and a 200-character reply, characters 0 to 59 are
                    // logged followed by "...".
                    VdgbLogger.d(TAG, "mStatus = " + mStatus + "; RESPONSE: " + result.substring(0, maxResponseLogLength) + "...");
                }
            }
        }

        return result;
    }

    /**
     * Only ever POSTs, with Content-Type application/json. json must not be null, because toString
     * is called on it before any connection opens.
     */
    protected final String getResponse(String path, JSONObject json) {
        String result;
        mStatus = 200;
        String url = StringExts.append(mServerURL, path);
        String jsonString = json.toString();

        result = executePost(url, jsonString, "application/json");

        VdgbLogger.d(TAG, "URL: " + url);
        VdgbLogger.d(TAG, "PARAMS: " + jsonString);
        if (isDetailLog) {
            VdgbLogger.d(TAG, "mStatus = " + mStatus + "; RESPONSE: " + result);
        } else {
            if (result == null) {
                VdgbLogger.d(TAG, "mStatus = " + mStatus + "; RESPONSE: null");
            } else {
                if (result.length() <= maxResponseLogLength) {
                    VdgbLogger.d(TAG, "mStatus = " + mStatus + "; RESPONSE: " + result);
                } else {
                    VdgbLogger.d(TAG, "mStatus = " + mStatus + "; RESPONSE: " + result.substring(0, maxResponseLogLength) + "...");
                }
            }
        }

        return result;
    }

    /**
     * Binary twin of getResponse. It logs the byte count instead of the content, so isDetailLog
     * and maxResponseLogLength have no effect here.
     */
    protected final byte[] getBinaryResponse(String method, String path, List<HttpParameter> params) {
        byte[] result;
        mStatus = 200;
        String url = StringExts.append(mServerURL, path);
        String requestParams = HttpParameter.parametersToString(params);

        switch (method) {
            case METHOD_GET:
                result = executeBinaryGet(url, requestParams);
                break;
            case METHOD_POST:
                result = executeBinaryPost(url, requestParams, null);
                break;
            default:
                throw new IllegalArgumentException("No such method " + method);
        }

        VdgbLogger.d(TAG, "URL: " + url);
        VdgbLogger.d(TAG, "PARAMS: " + requestParams);
        if (result == null) {
            VdgbLogger.d(TAG, "mStatus = " + mStatus + "; RESPONSE: null");
        } else {
            VdgbLogger.d(TAG, "mStatus = " + mStatus + "; RESPONSE SIZE: " + result.length);
        }

        return result;
    }

    /**
     * Opens a POST connection and writes params as the body. It then reads either the error stream
     * (status 400 and up) or the input stream into a string. It returns null on a caught exception
     * or when TLS setup fails.
     */
    private String executePost(String urlString, String params, String dataType) {
        HttpURLConnection urlconnection = null;
        String result = null;

        try {
            URL url = new URL(urlString);
            urlconnection = (HttpURLConnection) url.openConnection();
            // These settings must be in place before the connection opens. Without
            // setDoOutput(true), getOutputStream would throw a ProtocolException.
            urlconnection.setUseCaches(false);
            urlconnection.setDoInput(true);
            urlconnection.setDoOutput(true);

            if (! StringExts.isNullOrEmpty(dataType)) {
                urlconnection.setRequestProperty("Content-Type", dataType);
            }

            // TLS must be configured before getOutputStream opens the connection, or the custom
            // socket factory would not be used for the socket.
            if (mIsHttps) {
                if (! setTslOrSsl(urlconnection)){
                    return null;
                }
            }
            urlconnection.setRequestMethod("POST");
            // getOutputStream opens the connection. Closing the stream finishes the body before
            // getResponseCode waits for the reply.
            DataOutputStream wr = new DataOutputStream(urlconnection.getOutputStream());
            // The body is sent as UTF-8, so Cyrillic values in JSON, for example, arrive intact.
            wr.write(params.getBytes(StandardCharsets.UTF_8));
            wr.flush();
            wr.close();

            // getResponseCode blocks until the server answers; from this point on, mStatus holds
            // this request's real HTTP status.
            mStatus = urlconnection.getResponseCode();
            // Codes of 400 and up are read from getErrorStream, because getInputStream throws for
            // them. A missing error stream makes the result "".
            if (mStatus >= 400) {
                result = stringFromInputStream(urlconnection.getErrorStream());
            } else {
                result = stringFromInputStream(urlconnection.getInputStream());
            }
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            // MalformedURLException and ProtocolException are both IOExceptions, so a bad URL also
            // ends here and yields null.
            VdgbLogger.w(TAG, "error: " + e.toString(), e);
            return null;
        } finally {
            // Disconnect runs on every exit path, including the early null return after a TLS
            // setup failure.
            if (urlconnection != null) {
                urlconnection.disconnect();
            }
        }

        return result;
    }

    /**
     * GET variant: the encoded params go through StringExts.append with "?" to form the address.
     * The connection opens at getResponseCode, after TLS setup.
     */
    private String executeGet(String urlStr, String params) {
        HttpURLConnection urlconnection = null;
        String result = null;

        try {
            URL url = new URL(StringExts.append(urlStr, "?", params));
            urlconnection = (HttpURLConnection) url.openConnection();

            if (mIsHttps) {
                if (!setTslOrSsl(urlconnection)) {
                    return null;
                }
            }
            mStatus = urlconnection.getResponseCode();
            if (mStatus >= 400) {
                result = stringFromInputStream(urlconnection.getErrorStream());
            } else {
                // The success body is wrapped in a BufferedInputStream and then read line by line
                // by stringFromInputStream.
                result = stringFromInputStream(new BufferedInputStream(urlconnection.getInputStream()));
            }
        } catch(IOException | IllegalStateException | IllegalArgumentException e) {
            VdgbLogger.w(TAG, "error: " + e.toString(), e);
            return null;
        } finally {
            if (urlconnection != null) {
                urlconnection.disconnect();
            }
        }

        return result;
    }

    /**
     * Binary GET. Success bodies are read as raw bytes, but error bodies are read as text and
     * re-encoded with the platform default charset, so they lose their line breaks.
     */
    private byte[] executeBinaryGet(String urlStr, String params) {
        HttpURLConnection urlconnection = null;
        byte[] result = null;

        try {
            URL url = new URL(StringExts.append(urlStr, "?", params));
            urlconnection = (HttpURLConnection) url.openConnection();

            if (mIsHttps) {
                if (!setTslOrSsl(urlconnection)) {
                    return null;
                }
            }
            mStatus = urlconnection.getResponseCode();
            if (mStatus >= 400) {
                // If the error stream is null, stringFromInputStream returns "" and the result is
                // an empty array rather than null.
                result = stringFromInputStream(urlconnection.getErrorStream()).getBytes();
            } else {
                result = bytesFromInputStream(urlconnection.getInputStream());
            }
        } catch(IOException | IllegalStateException | IllegalArgumentException e) {
            VdgbLogger.w(TAG, "error: " + e.toString(), e);
            return null;
        } finally {
            if (urlconnection != null) {
                urlconnection.disconnect();
            }
        }

        return result;
    }

    /**
     * Binary form of executePost. Its only caller passes a null dataType, so no Content-Type
     * header is set.
     */
    private byte[] executeBinaryPost(String urlString, String params, String dataType) {
        HttpURLConnection urlconnection = null;
        byte[] result = null;

        try {
            URL url = new URL(urlString);
            urlconnection = (HttpURLConnection) url.openConnection();
            urlconnection.setUseCaches(false);
            urlconnection.setDoInput(true);
            urlconnection.setDoOutput(true);

            if (! StringExts.isNullOrEmpty(dataType)) {
                urlconnection.setRequestProperty("Content-Type", dataType);
            }

            if (mIsHttps) {
                if (!setTslOrSsl(urlconnection)) {
                    return null;
                }
            }
            urlconnection.setRequestMethod("POST");
            DataOutputStream wr = new DataOutputStream(urlconnection.getOutputStream());
            wr.write(params.getBytes(StandardCharsets.UTF_8));
            wr.flush();
            wr.close();

            mStatus = urlconnection.getResponseCode();
            if (mStatus >= 400) {
                result = stringFromInputStream(urlconnection.getErrorStream()).getBytes();
            } else {
                result = bytesFromInputStream(urlconnection.getInputStream());
            }
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            VdgbLogger.w(TAG, "error: " + e.toString(), e);
            return null;
        } finally {
            if (urlconnection != null) {
                urlconnection.disconnect();
            }
        }

        return result;
    }

    /**
     * Installs a TLSSocketFactory built with sIsOnlyTLSv12, then applies the redirect flag. It
     * returns false when the connection is not HTTPS, or when the factory cannot be built on
     * Lollipop or later.
     */
    private boolean setTslOrSsl(HttpURLConnection urlconnection) {
        // A non-HTTPS connection type makes every caller return null, which becomes
        // ERROR_CONNECTION.
        if ( !HttpsURLConnection.class.isAssignableFrom( urlconnection.getClass() ) ) {
            VdgbLogger.e(TAG, "setSSL no https!!!");
            return false;
        }
        HttpsURLConnection con = (HttpsURLConnection)urlconnection;
        try {
            VdgbLogger.d(TAG, "TLS setting...");
            con.setSSLSocketFactory(new TLSSocketFactory(sIsOnlyTLSv12));
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            VdgbLogger.w(TAG, "error TLS " + e.getMessage());
            // From Lollipop on, a failure to build the custom TLS factory aborts the request.
            // Below it, the request falls back to the platform default socket factory instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                VdgbLogger.w(TAG, "error: " + e.toString(), e);
                return false;
            } else {
                con.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
            }
        }
        // Redirect handling is set only here, so plain HTTP requests keep HttpURLConnection's
        // default redirect behaviour.
        con.setInstanceFollowRedirects(mIsFollowRedirects);

        return true;
    }

    /**
     * Reads the stream with the default charset through readLine, which drops line terminators: a
     * body "a\nb" comes back as "ab". A null stream returns "". On an IOException, any text
     * already read is discarded, "" is returned, and the stream is not closed.
     */
    private String stringFromInputStream(InputStream is) {
        String result = "";
        if (is == null) {
            return result;
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
            is.close();
        } catch (IOException e) {
            VdgbLogger.w(TAG, "Error: " + e.toString(), e);
        }

        return result;
    }

    /**
     * Copies the whole stream into memory through a 64 KiB buffer. On an IOException it logs and
     * returns null, which getBinaryData turns into ERROR_CONNECTION.
     */
    private byte[] bytesFromInputStream(InputStream is) {
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[65536];
            int length = 0;
            while ((length = is.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
            is.close();
            return bos.toByteArray();
        }
        catch (IOException ex)
        {
            VdgbLogger.w(TAG, "Error: " + ex.toString());
        }
        return null;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: the URL string, three flag
     * bytes, then the status int. mIsHttps is restored from the parcel rather than recomputed from
     * the URL.
     */
    protected ServerConnOperation(Parcel in) {
        mServerURL = in.readString();
        mIsHttps = in.readByte() == 1;
        mIsFollowRedirects = in.readByte() == 1;
        mIsBinaryResult = in.readByte() == 1;
        mStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor. Each flag takes one byte, 1 for true
        // and 0 for false, to match the == 1 test on read.
        dest.writeString(mServerURL);
        dest.writeByte((byte) (mIsHttps ? 1 : 0));
        dest.writeByte((byte) (mIsFollowRedirects ? 1 : 0));
        dest.writeByte((byte) (mIsBinaryResult ? 1 : 0));
        dest.writeInt(mStatus);
    }

    /**
     * Required by Parcelable to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ServerConnOperation> CREATOR = new Parcelable.Creator<ServerConnOperation>() {
        @Override
        public ServerConnOperation createFromParcel(Parcel in) {
            return new ServerConnOperation(in);
        }

        @Override
        public ServerConnOperation[] newArray(int size) {
            return new ServerConnOperation[size];
        }
    };

    /**
     * Listener type for text results. Its onResult is called from the task's onPostExecute with
     * the ServerResponse.
     */
    public interface AsyncResponse extends AsyncParamResponse<ServerResponse> {
    }

    /**
     * Listener type for byte results from the getAsyncBinaryData methods.
     */
    public interface AsyncBinaryResponse extends AsyncParamResponse<ServerBinaryResponse> {
    }
}
