/*
 * Wraps a server reply whose body is raw bytes, together with the error code and optional error
 * message kept by Response. When no message is set, getMessage falls back to the bytes read as
 * text, so a body can be logged or shown without a separate call.
 */
package ru.tordarix.vdgb_networklib.data;

import androidx.annotation.Nullable;

import ru.tordarix.vdgb_baseobjects.ErrorCode;
import ru.tordarix.vdgb_baseobjects.Response;

public class ServerBinaryResponse extends Response {
    @Nullable
    private final byte[] mData;

    public ServerBinaryResponse(int errorType) {
        super(errorType);
        mData = null;
    }

    public ServerBinaryResponse(byte[] data, boolean isError) {
        // Carries no error, as a ServerResponse built from a message alone; isError is not read.
        super(ErrorCode.ERROR_NONE);
        mData = data;
    }

    public ServerBinaryResponse(int errorType, @Nullable String errorMessage) {
        super(errorType, errorMessage);
        mData = null;
    }

    public ServerBinaryResponse(int errorType, @Nullable byte[] data) {
        super(errorType);
        mData = data;
    }

    public ServerBinaryResponse(int errorType, @Nullable byte[] data, @Nullable String errorMessage) {
        super(errorType, errorMessage);
        mData = data;
    }

    @Nullable
    public byte[] getData() {
        return mData;
    }

    @Nullable
    @Override
    public String getMessage() {
        // A non-null message from the base class always wins; otherwise the data is decoded with
        // the platform default charset, and null data gives null.
        String superMessage = super.getMessage();
        return superMessage == null && mData != null ? new String(mData) : superMessage;
    }
}
