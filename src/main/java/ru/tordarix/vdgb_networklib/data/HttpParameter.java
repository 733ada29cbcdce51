package ru.tordarix.vdgb_networklib.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import ru.tordarix.vdgb_baseobjects.VdgbLogger;

/**
 * A key plus one or more string values, rendered as a query or form-body fragment; values are
 * URL-encoded as UTF-8, keys are appended unencoded.
 */
public final class HttpParameter {
    private static String TAG = "HttpParameter";

    private final String mKey;
    private String[] mValues;
    private boolean mIsArray = false;

    public HttpParameter(@NonNull String key, @NonNull String value) {
        mKey = key;
        setValues(value);
    }

    /**
     * Нужно явно указать, что это массив.
     * Это нужно для того, чтобы параметры массивов раличались с параметрами, хранящими одно значение
     * @param key параметр
     * @param value значение
     * @param isArray указание, что это массив
     */
    public HttpParameter(@NonNull String key, @NonNull String value, boolean isArray) {
        // With isArray true, a single value is still written in the indexed form key[0]=value
        // instead of key=value.
        mKey = key;
        setValues(value, isArray);
    }

    public HttpParameter(@NonNull String key, @NonNull List<String> value) {
        mKey = key;
        setValues(value);
    }

    public HttpParameter(@NonNull String key, @NonNull String[] value) {
        mKey = key;
        setValues(value);
    }

    @NonNull
    public String getKey() {
        return mKey;
    }

    private void setValues(@NonNull String value) {
        setValues(value, false);
    }

    private void setValues(@NonNull String value, boolean isArray) {
        mValues = new String[1];
        mValues[0] = value;
        mIsArray = isArray;
    }

    /**
     * The array is stored as given, so later changes by the caller show up in the output; always
     * rendered in indexed form, even with one element.
     */
    private void setValues(@NonNull String[] value) {
        mValues = value;
        mIsArray = true;
    }

    private void setValues(@NonNull List<String> value) {
        // An empty list yields an empty array, which renders no values.
        mValues = value.toArray(new String[0]);
        mIsArray = true;
    }


    /**
     * Преобразует список параметров HTTP-запроса в строку
     * @param parameters список параметров
     * @return строка, представляющая набор параметров GET либо POST запроса
     */
    @NonNull
    public static String parametersToString(@Nullable List<HttpParameter> parameters) {
        // Null and empty lists both give an empty string, so callers can append the result without
        // checking.
        if(parameters == null || parameters.size() == 0) return "";
        StringBuilder builder = new StringBuilder();
        for(int i=0; i < parameters.size(); i++) {
            if(i > 0) builder.append('&');
            HttpParameter param = parameters.get(i);
            // More than one value forces the indexed form even if mIsArray is false; a one-element
            // array or list still uses it because its setters mark it as an array.
            if(param.mValues.length > 1 || param.mIsArray) {
                appendManyValuesParameter(builder, param);
            } else {
                appendOneValueParameter(builder, param);
            }
        }
        return builder.toString();
    }

    private static void appendOneValueParameter(@NonNull StringBuilder builder, @NonNull HttpParameter param) {
        try {
            builder.append(param.mKey).append('=')
                    .append(URLEncoder.encode(param.mValues[0], "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // If the encoding fails, "key=" has already been written, so the output keeps the key
            // with an empty value.
            VdgbLogger.w(TAG, "error: " + e.toString(), e);
        }
    }

    /**
     * Учитываем и множественность параметров, аналогичных тем, которые получаются приминении функции serialize в jquery
     *      пример такого параметра: a[0]=b&a[1]=c&a[2]=d
     *
     * @param builder набор в формате строки GET запроса
     * @param param параметр
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static void appendManyValuesParameter(@NonNull StringBuilder builder, @NonNull HttpParameter param) {
        // Example: key "a" with values b, c, d gives a[0]=b&a[1]=c&a[2]=d; an empty array appends
        // nothing, leaving a bare '&' between neighbours.
        for(int i = 0; i < param.mValues.length; i++) {
            builder.append(param.mKey).append('[').append(i).append(']')
                    .append('=');
            try {
                builder.append(URLEncoder.encode(param.mValues[i], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                VdgbLogger.w(TAG, "error: " + e.toString(), e);
            }
            // The separator goes only between elements; parametersToString adds the one between
            // parameters.
            if(i < param.mValues.length-1) builder.append('&');
        }
    }
}
