package ru.tordarix.vdgb_baseobjects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Класс ошибки, отличается от байзового {@link Response} только поля {@link #error} по смыслу
 */

public class Error extends Response{
   public Error(int code, String text){
        super(code, text);
    }

    public Error(int code, String text, String name){
        super(code, text, name);
    }

    /**
     * Copies code, message and name from any Response so it can be stored in ErrorHandler.
     */
    public Error(Response response){
        this(response.getError(), response.getMessage(), response.getName());
    }

    /**
     * Возвращает код данной ошибки
     * @return код ошибки
     */
    public int getCode() {
        // Code is kept in the inherited error field; this is only a more readable alias.
        return getError();
    }

    /**
     * Parcelable needs its own CREATOR here, otherwise unparcelling would build the base type
     * instead of Error.
     */
    public static final Parcelable.Creator<Error> CREATOR = new Parcelable.Creator<Error>(){
        public Error createFromParcel(Parcel in){
            return new Error(in);
        }

        public Error[] newArray(int size){
            return new Error[size];
        }
    };

    protected Error(Parcel in){
        super(in);
    }
}
