/*
 * Adds handling of a JSON envelope on top of the base connection operation. getData fetches the
 * raw text; a "success" value of "true" makes the "data" field the result, and any other value
 * reads the "error" object, whose string code getErrorInt maps to a local error constant. The
 * overloads that take an actual flag use this parsing only when actual is true and otherwise defer
 * to the base class. A Parcelable creator rebuilds instances from a Parcel through the base
 * constructor.
 */
package ru.tordarix.vdgb_networklib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.tordarix.vdgb_baseobjects.VdgbLogger;
import ru.tordarix.vdgb_networklib.data.HttpParameter;
import ru.tordarix.vdgb_networklib.data.ServerResponse;

public class RarusServerOperation extends ServerConnOperation {

	private static final String TAG = "RarusServerOperation";
	
	private static final String JSON_FIELD_SUCCESS = "success";
	private static final String JSON_VALUE_TRUE = "true";
	private static final String JSON_FIELD_DATA = "data";

	private static final String JSON_FIELD_ERROR = "error";
	private static final String JSON_FIELD_ERROR_CODE = "code";
	private static final String JSON_FIELD_ERROR_MESSAGE = "message";
	private static final String JSON_FIELD_ERROR_TITLE = "title";

	/**
	 * Codes are compared as exact strings, so a value such as "0100" or " 100" does not match and
	 * falls to the default case.
	 */
	private static final String SERVER_ERROR_100 = "100";
	private static final String SERVER_ERROR_101 = "101";
	private static final String SERVER_ERROR_102 = "102";
	private static final String SERVER_ERROR_103 = "103";
	private static final String SERVER_ERROR_104 = "104";
	private static final String SERVER_ERROR_105 = "105";
	private static final String SERVER_ERROR_106 = "106";
	private static final String SERVER_ERROR_107 = "107";
	private static final String SERVER_ERROR_108 = "108";
	private static final String SERVER_ERROR_109 = "109";
	private static final String SERVER_ERROR_110 = "110";
	private static final String SERVER_ERROR_111 = "111";
	private static final String SERVER_ERROR_112 = "112";
	private static final String SERVER_ERROR_114 = "114";

	/**
	 * Uses JSON mode with isTrustSertificates set to false.
	 */
	protected RarusServerOperation(String url) {
		this(url, true, false);
	}

	protected RarusServerOperation(String url, boolean isJSON, boolean isTrustSertificates) {
		super(url, isJSON, isTrustSertificates);
	}

	protected RarusServerOperation(Parcel in) {
		super(in);
	}

	/**
	 * Android looks up this public static CREATOR field by name when unparceling; each instance is
	 * rebuilt through the Parcel constructor.
	 */
	public static final Parcelable.Creator<RarusServerOperation> CREATOR = new Parcelable.Creator<RarusServerOperation>() {

		@Override
		public RarusServerOperation createFromParcel(Parcel source) {
			return new RarusServerOperation(source);
		}

		@Override
		public RarusServerOperation[] newArray(int size) {
			return new RarusServerOperation[size];
		}
	};

    /**
     * Pads only values below ten to two characters: 7 gives "07", 12 gives "12" and 123 gives
     * "123". A negative value such as -5 is also below ten and gives "0-5".
     */
    public String indexToString(int index) {
        if (index < 10) {
            return "0" + index;
        } else {
            return String.valueOf(index);
        }
    }

	protected ServerResponse getData(String Url, String httpMethod, List<HttpParameter> pairs) {

		String resultRest = getResponse(Url, httpMethod, pairs);

		if (resultRest == null) {
			// A null raw response is reported as ERROR_CONNECTION without any parsing.
			return new ServerResponse(ERROR_CONNECTION);
		}

		String result = null;
		String errorMessage = null;
		String errorCode = Integer.toString(ERROR_NONE);
		String errorTitle = null;
		try {
			JSONObject jOb = new JSONObject(resultRest);
			// optString returns an empty string for a missing field and turns a JSON boolean true
			// into "true". So both "success": true and "success": "true" count as success, and
			// anything else takes the error path.
			if (!jOb.optString(JSON_FIELD_SUCCESS).equals(JSON_VALUE_TRUE)) {
				// If the error object is missing, this throws and result is still null, so the
				// call ends with ERROR_UNEXPECTED_RESPONSE.
				JSONObject jError = jOb.getJSONObject(JSON_FIELD_ERROR);
				// A missing code falls back to ERROR_UNEXPECTED_RESPONSE, which getErrorInt keeps.
				errorCode = jError.optString(JSON_FIELD_ERROR_CODE,
						Integer.toString(ERROR_UNEXPECTED_RESPONSE));
				// The title stays null when absent, while the message below falls back to an empty
				// string.
				errorTitle = jError.optString(JSON_FIELD_ERROR_TITLE, null);
				errorMessage = jError.optString(JSON_FIELD_ERROR_MESSAGE);

			} else {
				// an empty array remains the result when the data field is missing
				result = "[]";
				// getString turns a non-string data value, such as an object or array, into its
				// JSON text.
				result = jOb.getString(JSON_FIELD_DATA);
			}

		} catch (JSONException e) {
			VdgbLogger.w(TAG, "getData::exception error = " + e.toString(), e);
			// Only a failed data read on the success branch leaves result non-null; unparseable
			// text or a missing error object returns ERROR_UNEXPECTED_RESPONSE here.
			if (result == null) {
				return new ServerResponse(ERROR_UNEXPECTED_RESPONSE);
			}
		}

		if (result != null) {
			return new ServerResponse(result, true);
		} else {
			VdgbLogger.w(TAG, "getData::errorCode = " + errorCode + "; errorMsg = " + errorMessage);
			// For example, an error code of "104" reaches the caller as ERROR_TOKEN_EXPIRED,
			// together with the server's message and title.
			return new ServerResponse(getErrorInt(errorCode), errorMessage, errorTitle, false);
		}

	}

	@Override
	public ServerResponse getData(String Url, String httpMethod, List<HttpParameter> pairs, boolean actual) {
		if (actual) {
			return getData(Url, httpMethod, pairs);
		} else {
			return super.getData(Url, httpMethod, pairs, false);
		}
	}

	@Override
	public ServerResponse getData(String Url, String httpMethod, List<HttpParameter> pairs, boolean actual, boolean followRedirects) {
		if (actual) {
			// Unlike the three-argument call, this path sets the inherited redirect field before
			// fetching, and the field is not reset here afterwards.
			mIsFollowRedirects = followRedirects;
			return getData(Url, httpMethod, pairs);
		} else {
			return super.getData(Url, httpMethod, pairs, false, followRedirects);
		}
	}

	/**
	 * Maps server error codes to local codes; 102 and 112 both give ERROR_AUTHORIZATION, and any
	 * unlisted code, including 113, gives ERROR_UNEXPECTED_RESPONSE.
	 */
	protected int getErrorInt(String errorCode) {
		// A String switch uses equals, so a null argument would throw NullPointerException. The
		// code passed in from getData comes from optString with a non-null fallback.
		switch (errorCode) {
		case SERVER_ERROR_100:
			return ERROR_INCORRECT_DATA;
		case SERVER_ERROR_107:
			return ERROR_ACCOUNT_NOT_ACTIVATED;

		case SERVER_ERROR_101:
			return ERROR_ACTION_ALREADY_DONE;

		case SERVER_ERROR_102:
			return ERROR_AUTHORIZATION;

		case SERVER_ERROR_103:
			return ERROR_TOKEN_NOT_CREATED;

		case SERVER_ERROR_104:
			return ERROR_TOKEN_EXPIRED;

		case SERVER_ERROR_105:
			return ERROR_INCORRECT_METHOD;

		case SERVER_ERROR_106:
			return ERROR_ACTION_NOT_DONE;

		case SERVER_ERROR_108:
			return ERROR_INCORRECT_USER;

		case SERVER_ERROR_109:
			return ERROR_OLD_APP_VERSION;

		case SERVER_ERROR_110:
			return ERROR_ACCESS_DENIED;

		case SERVER_ERROR_111:
			return ERROR_READ_FILE;

		case SERVER_ERROR_112:
			return ERROR_AUTHORIZATION;
		case SERVER_ERROR_114:
			return ERROR_LICENSE;

		default:
			return ERROR_UNEXPECTED_RESPONSE;
		}
	}
}
