/*
 * Represents an outcome as an error code plus an optional message. The code is stored as the int
 * id of SimpleIntIdObject, and an optional name goes in its name field. Static factories build a
 * Response directly for the common codes, or build a subclass chosen by Class through reflection.
 * Parcelling writes the parent's fields and then the message, and reads them back in the same
 * order.
 */
package ru.tordarix.vdgb_baseobjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class Response extends SimpleIntIdObject {

    /**
     * Log tag used when a reflective factory fails.
     */
    private static String TAG = "Response";

    /**
     * The constructors are protected, so code outside the package and outside subclasses gets
     * instances from the static factories.
     */
    protected Response(int error){
        super(error,null);
        this.mMessage = null;
    }
    protected Response(int error, String message){
        super(error,null);
        this.mMessage = message;
    }
    protected Response(int error, String message, String name){
        super(error,name);
        this.mMessage = message;
    }

    public static Response newInstance(int error){
        return new Response(error);
    }

    public static Response newInstance(int error, String message){
        return new Response(error, message);
    }

    public static Response newInstance(int error, String message, String name){
        return new Response(error, message, name);
    }

    public static Response newOk(){
        return newInstance(ErrorCode.ERROR_NONE);
    }

    public static Response newOk(String message){
        return newInstance(ErrorCode.ERROR_NONE, message);
    }

    public static Response newTaskEmpty(){
        return newInstance(ErrorCode.ERROR_TASK_EMPTY);
    }

    public static Response newTaskEmpty(String message){
        return newInstance(ErrorCode.ERROR_TASK_EMPTY, message);
    }

    public static Response newInterrupted(){
        return newInstance(ErrorCode.ERROR_INTERRUPTED);
    }

    public static Response newInterrupted(String message){
        return newInstance(ErrorCode.ERROR_INTERRUPTED, message);
    }

    /**
     * Builds a subclass through its public (int) constructor; getConstructor finds only public
     * constructors. If that constructor is missing or throws, the error is logged and null is
     * returned, so callers must check for null.
     */
    public static <T extends Response> T newInstance(Class<T> clazz, int error) {

        final Class[] types = new Class[]{int.class};
        T mResponse = null;

        try {
            Constructor constructor = clazz.getConstructor(types);
            mResponse = (T)constructor.newInstance(error);
        } catch (NoSuchMethodException | SecurityException e) {
            VdgbLogger.e(TAG,"error: "+e.toString(), e);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            VdgbLogger.e(TAG,"error: "+e.toString(), e);
        }

        return mResponse;
    }

    /**
     * Same as the factory above, but needs a public (int, String) constructor.
     */
    public static <T extends Response> T newInstance(Class<T> clazz, int error, String message) {

        final Class[] types = new Class[]{int.class, String.class};
        T mResponse = null;

        try {
            Constructor constructor = clazz.getConstructor(types);
            mResponse = (T)constructor.newInstance(error, message);
        } catch (NoSuchMethodException | SecurityException e) {
            VdgbLogger.e(TAG,"error: "+e.toString(), e);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            VdgbLogger.e(TAG,"error: "+e.toString(), e);
        }

        return mResponse;
    }

    /**
     * Needs a public (int, String, String) constructor that takes error, message and name in that
     * order.
     */
    public static <T extends Response> T newInstance(Class<T> clazz, int error, String message, String name) {

        final Class[] types = new Class[]{int.class, String.class, String.class};
        T mResponse = null;

        try {
            Constructor constructor = clazz.getConstructor(types);
            mResponse = (T)constructor.newInstance(error, message, name);
        } catch (NoSuchMethodException | SecurityException e) {
            VdgbLogger.e(TAG,"error: "+e.toString(), e);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            VdgbLogger.e(TAG,"error: "+e.toString(), e);
        }

        return mResponse;
    }

    /**
     * Packs message, name and the data array (as a single element) into a Serializable array and
     * passes it, with error, to Reflection.newInstanceWithId. The cast of its result is unchecked.
     */
    @SafeVarargs
    public static <TArg, T extends Response> T newInstance(Class<T> clazz, int error, String message, String name, TArg... data) {

        return (T) Reflection.newInstanceWithId(clazz, error, new Serializable[]{message, name, data});
    }

    /**
     * Set once in each constructor and may be null.
     */
    private final String mMessage;

    public boolean isError(){
        // Every code other than ERROR_NONE counts as an error, including the empty-task and
        // interrupted results.
        return getId() != ErrorCode.ERROR_NONE;
    }

    /**
     * Returns the code stored as the id, so getError and getId always agree.
     */
    public int getError(){
        return getId();
    }

    public String getMessage(){
        return mMessage;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel,i);
        parcel.writeString(mMessage);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {

        public Response createFromParcel(Parcel in) {
            return new Response(in);
        }

        @Override
        public Response[] newArray(int i) {
            return new Response[i];
        }
    };


    /**
     * Reads the fields in the same order that writeToParcel writes them.
     */
    protected Response(Parcel parcel) {
        super(parcel);
        this.mMessage = parcel.readString();
    }
}
