package ru.tordarix.vdgb_baseobjects;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Вспомогательный класс обработки ошибок. Синглтон.
 */
public class ErrorHandler{
    private static final String TAG = ErrorHandler.class.getSimpleName();

    private static final String ACCESS_DENIED_ERROR = "Нет доступа.";
    private static final String ACTION_ALREADY_DONE_ERROR = "Действие уже совершено.";
    private static final String ACTION_NOT_DONE_ERROR = "Действие не завершено.";
    private static final String INCORRECT_DATA_ERROR = "Переданы неверные данные.";
    private static final String INTERRUPTED_ERROR = "Выполнение задачи прервано.";
    private static final String OLD_APP_VERSION_ERROR = "Установлена устаревшая версия приложения.";
    private static final String TASK_EMPTY_ERROR = "Задача пустая.";
    private static final String TASK_WAIT_TIMED_OUT_ERROR = "Время ожидания выполнения задачи истекло.";
    private static final String UNHANDLED_ERROR = "Неизвестная ошибка.";
    private static final String INCORRECT_METHOD_ERROR = "Неизвестный метод.";
    private static final String READ_FILE_ERROR = "Ошибка при чтении файла.";

    /**
     * Volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile ErrorHandler mInstance;

    /**
     * Keyed by error code. setErrors replaces this map with the caller's instance, not a copy, so
     * later changes by either side are shared.
     */
    private SparseArray<Error> mErrors = new SparseArray<>();

    private ErrorHandler(){
        setDefaultErrors();
    }

    /**
     * Возвращает объект ErrorHandler.
     * @return объект ErrorHandler
     */
    public static ErrorHandler getInstance(){
        // First check avoids locking on each call; second check inside the lock stops two threads
        // that both saw null from each creating an instance.
        if(mInstance == null){
            synchronized(ErrorHandler.class){
                if(mInstance == null){
                    mInstance = new ErrorHandler();
                }
            }
        }
        return mInstance;
    }

    /**
     * Registers the built-in text for each ErrorCode constant; ERROR_NONE (-1) has no entry, so
     * looking it up returns the unhandled error.
     */
    private void setDefaultErrors(){
        addError(ErrorCode.ERROR_TASK_EMPTY, TASK_EMPTY_ERROR);
        addError(ErrorCode.ERROR_INTERRUPTED, INTERRUPTED_ERROR);
        addError(ErrorCode.ERROR_INCORRECT_DATA, INCORRECT_DATA_ERROR);
        addError(ErrorCode.ERROR_TASK_WAIT_TIMED_OUT, TASK_WAIT_TIMED_OUT_ERROR);
        addError(ErrorCode.ERROR_ACCESS_DENIED, ACCESS_DENIED_ERROR);
        addError(ErrorCode.ERROR_OLD_APP_VERSION, OLD_APP_VERSION_ERROR);
        addError(ErrorCode.ERROR_ACTION_ALREADY_DONE, ACTION_ALREADY_DONE_ERROR);
        addError(ErrorCode.ERROR_ACTION_NOT_DONE, ACTION_NOT_DONE_ERROR);
        addError(ErrorCode.ERROR_INCORRECT_METHOD, INCORRECT_METHOD_ERROR);
        addError(ErrorCode.ERROR_READ_FILE, READ_FILE_ERROR);
        addError(ErrorCode.ERROR_UNHANDLED, UNHANDLED_ERROR);
    }

    /**
     * Возвращает текстовое представление кода ошибки.
     * @param errorCode код ошибки
     * @return текст ошибки
     */
    public String getTextForError(int errorCode){
        // Unknown codes fall back to the generic unhandled text; the fallback Error is built on
        // every call, even when the code is found.
        return mErrors.get(errorCode, new Error(ErrorCode.ERROR_UNHANDLED, UNHANDLED_ERROR)).getMessage();
    }

    /**
     * Возвращает Error для кода ошибки.
     * @param errorCode код ошибки
     * @return Error для кода ошибки
     */
    public Error getError(int errorCode){
        // Same fallback as getTextForError: never null for any code, but the fallback is a new
        // instance, not the one stored for ERROR_UNHANDLED.
        return mErrors.get(errorCode, new Error(ErrorCode.ERROR_UNHANDLED, UNHANDLED_ERROR));
    }

    /**
     * Добавляет ошибку {@link Error}
     * @param error ошибка
     */
    public void addError(Error error){
        // SparseArray.append with an existing key overwrites it, so adding a code again replaces
        // its text.
        mErrors.append(error.getCode(), error);
    }

    /**
     * Добавляет ошибку по коду и тексту
     * @param errorCode код ошибки
     * @param errorText текст ошибки
     */
    public void addError(int errorCode, String errorText){
        mErrors.append(errorCode, new Error(errorCode, errorText));
    }

    /**
     * Добавляет список ошибок
     * @param errors список ошибок
     */
    public void addErrors(List<Error> errors){
        for(Error error : errors){
            addError(error);
        }
    }

    /**
     * Добавляет таблицу ошибок
     * @param errors таблица ошибок
     */
    public void addErrors(SparseArray<Error> errors){
        int size = errors.size();
        for(int i = 0; i < size; i++){
            // Entries are re-keyed by each Error's own code, not by the key in the passed table,
            // so a mismatched key is not preserved.
            addError(errors.get(errors.keyAt(i)));
        }
    }

    /**
     * Возвращает список текущих ошибок
     * @return список текущих ошибок
     */
    public List<Error> getErrors(){
        // Result is a new list in ascending code order; changing it does not change the stored
        // errors.
        List<Error> result = new ArrayList<>();
        int size = mErrors.size();
        for(int i = 0; i < size; i++){
            result.add(mErrors.valueAt(i));
        }
        return result;
    }

    /**
     * Заменяет список ошибок на переданный
     * @param errors список ошибок
     */
    public void setErrors(SparseArray<Error> errors){
        mErrors = errors;
    }

    /**
     * Показывает диалог с ошибкой с заголовком "Ошибка".
     * @param context контекст
     * @param errorCode код ошибки
     */
    public void dialogError(Context context, int errorCode){
        dialogError(context, errorCode, "Ошибка", true, null);
    }

    /**
     * Показывает диалог с ошибкой.
     * @param context контекст
     * @param errorCode код ошибки
     * @param dialogLocationCode заголовок диалога
     */
    public void dialogError(Context context, int errorCode, String dialogLocationCode){
        dialogError(context, errorCode, dialogLocationCode, true, null);
    }

    /**
     * Показывает диалог с ошибкой.
     * @param context контекст
     * @param errorCode код ошибки
     * @param dialogLocationCode заголовок диалога
     * @param finishActivity можно ли закрыть диалог без нажатия кнопки
     */
    public void dialogError(Context context, int errorCode, String dialogLocationCode, boolean finishActivity){
        dialogError(context, errorCode, dialogLocationCode, finishActivity, null);
    }

    /**
     * Показывает диалог с ошибкой.
     * @param context контекст
     * @param errorCode код ошибки
     * @param dialogLocationCode заголовок диалога
     * @param onDismissListener обработчик закрытия диалога
     */
    public void dialogError(Context context, int errorCode, String dialogLocationCode,
                            DialogInterface.OnDismissListener onDismissListener){
        dialogError(context, errorCode, dialogLocationCode, true, onDismissListener);
    }

    /**
     * Показывает диалог с ошибкой с заголовком "Ошибка".
     * @param context контекст
     * @param errorCode код ошибки
     * @param finishActivity можно ли закрыть диалог без нажатия кнопки
     */
    public void dialogError(Context context, int errorCode, boolean finishActivity){
        dialogError(context, errorCode, "Ошибка", finishActivity, null);
    }

    /**
     * Показывает диалог с ошибкой с заголовком "Ошибка".
     * @param context контекст
     * @param errorCode код ошибки
     * @param finishActivity можно ли закрыть диалог без нажатия кнопки
     * @param onDismissListener обработчик закрытия диалога
     */
    public void dialogError(Context context, int errorCode, boolean finishActivity,
                            DialogInterface.OnDismissListener onDismissListener){
        dialogError(context, errorCode, "Ошибка", finishActivity, onDismissListener);
    }

    /**
     * Показывает диалог с ошибкой.
     * @param context контекст
     * @param errorCode код ошибки
     * @param dialogLocationCode заголовок диалога
     * @param finishActivity можно ли закрыть диалог без нажатия кнопки; если {@code false}, добавляется кнопка "OK"
     * @param onDismissListener обработчик закрытия диалога
     */
    public void dialogError(@NonNull Context context, int errorCode, String dialogLocationCode, boolean finishActivity,
                            DialogInterface.OnDismissListener onDismissListener){
        // getTextForError never returns null for a code, so this check is only defensive; an empty
        // stored text still shows a dialog with an empty message.
        final String errorString = getTextForError(errorCode);
        if(errorString != null){
            dialogError(context, errorString, dialogLocationCode, finishActivity, onDismissListener);
        }
    }

    /**
     * Показывает диалог с ошибкой. Заголовок - имя ошибки или "Ошибка", если имя не задано.
     * @param context контекст
     * @param error описание ошибки
     */
    public void dialogError(Context context, Response error){
        // Name of the error becomes the title; a null name falls back to "Ошибка", while an empty
        // name gives a dialog with no title.
        dialogError(context, error, error.getName() == null ? "Ошибка" : error.getName(), true, null);
    }

    /**
     * Показывает диалог с ошибкой.
     * @param context контекст
     * @param error описание ошибки
     * @param dialogLocationCode заголовок диалога
     */
    public void dialogError(Context context, Response error, String dialogLocationCode){
        dialogError(context, error, dialogLocationCode, true, null);
    }

    /**
     * Показывает диалог с ошибкой.
     * @param context контекст
     * @param error описание ошибки
     * @param dialogLocationCode заголовок диалога
     * @param finishActivity можно ли закрыть диалог без нажатия кнопки
     */
    public void dialogError(Context context, Response error, String dialogLocationCode, boolean finishActivity){
        dialogError(context, error, dialogLocationCode, finishActivity, null);
    }

    /**
     * Показывает диалог с ошибкой.
     * @param context контекст
     * @param error описание ошибки
     * @param dialogLocationCode заголовок диалога
     * @param onDismissListener обработчик закрытия диалога
     */
    public void dialogError(Context context, Response error, String dialogLocationCode,
                            DialogInterface.OnDismissListener onDismissListener){
        dialogError(context, error, dialogLocationCode, true, onDismissListener);
    }

    /**
     * Показывает диалог с ошибкой. Заголовок - имя ошибки или "Ошибка", если имя не задано.
     * @param context контекст
     * @param error описание ошибки
     * @param finishActivity можно ли закрыть диалог без нажатия кнопки
     */
    public void dialogError(Context context, Response error, boolean finishActivity){
        dialogError(context, error, error.getName() == null ? "Ошибка" : error.getName(), finishActivity, null);
    }

    /**
     * Показывает диалог с ошибкой. Заголовок - имя ошибки или "Ошибка", если имя не задано.
     * @param context контекст
     * @param error описание ошибки
     * @param finishActivity можно ли закрыть диалог без нажатия кнопки
     * @param onDismissListener обработчик закрытия диалога
     */
    public void dialogError(Context context, Response error, boolean finishActivity,
                            DialogInterface.OnDismissListener onDismissListener){
        dialogError(context, error, error.getName() == null ? "Ошибка" : error.getName(), finishActivity,
                onDismissListener);
    }

    /**
     * Показывает диалог с ошибкой. Если сообщение ошибки пустое, используется текст по её коду.
     * @param context контекст
     * @param error описание ошибки
     * @param dialogLocationCode заголовок диалога
     * @param finishActivity можно ли закрыть диалог без нажатия кнопки; если {@code false}, добавляется кнопка "OK"
     * @param onDismissListener обработчик закрытия диалога
     */
    public void dialogError(Context context, @NonNull Response error, String dialogLocationCode, boolean finishActivity,
                            DialogInterface.OnDismissListener onDismissListener){
        // Empty or null message falls back to the registered text for the error code.
        if(StringExts.isNullOrEmpty(error.getMessage())){
            dialogError(context, error.getError(), dialogLocationCode, finishActivity, onDismissListener);
        } else {
            dialogError(context, error.getMessage(), dialogLocationCode, finishActivity, onDismissListener);
        }
    }



    private void dialogError(Context context, @NonNull String errorText, String dialogLocationCode,
                            boolean finishActivity, DialogInterface.OnDismissListener onDismissListener){
        AlertDialog.Builder errorDialog = new AlertDialog.Builder(context);
        // Null or empty title is not set, so the dialog shows no title bar.
        if(!StringExts.isNullOrEmpty(dialogLocationCode)){
            errorDialog.setTitle(dialogLocationCode);
        }
        errorDialog.setMessage(errorText);
        // Non-cancelable dialogs get an "OK" button below, because otherwise they could never be
        // closed.
        errorDialog.setCancelable(finishActivity);
        errorDialog.setOnDismissListener(onDismissListener);
        if(!finishActivity){
            errorDialog.setNegativeButton("OK",
                    (dialogInterface, i) -> dialogInterface.dismiss());
        }
        errorDialog.show();
    }

    /**
     * Выводит Снэкбар с ошибкой.
     * @param v вью для позиционирования снэкбара
     * @param errorCode код ошибки
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public void snackbarError(View v, int errorCode){
        snackbarError(v, errorCode, Snackbar.LENGTH_LONG);
    }

    /**
     * Выводит Снэкбар с ошибкой.
     * @param v вью для позиционирования снэкбара
     * @param errorCode код ошибки
     * @param length продолжительность вывода снэкбара
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public void snackbarError(View v, int errorCode, int length){
        String errorString = getTextForError(errorCode);
        if(errorString != null){
            snackbarError(v, errorString, length);
        }
    }

    /**
     * Выводит Снэкбар с ошибкой.
     * @param v вью для позиционирования снэкбара
     * @param error описание ошибки
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public void snackbarError(View v, @NonNull Response error){
        snackbarError(v, error, Snackbar.LENGTH_LONG);
    }

    /**
     * Выводит Снэкбар с ошибкой.
     * @param v вью для позиционирования снэкбара
     * @param error описание ошибки
     * @param length продолжительность вывода снэкбара
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public void snackbarError(View v, @NonNull Response error, int length){
        if(StringExts.isNullOrEmpty(error.getMessage())){
            snackbarError(v, error.getError(), length);
        } else {
            snackbarError(v, error.getMessage(), length);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private void snackbarError(View v, @NonNull String error, int length){
        // Action label "Action" with a null listener.
        Snackbar.make(v, error, length)
                .setAction("Action", null).show();
    }

    /**
     * Выводит Тост с ошибкой. Длина - {@link Toast#LENGTH_LONG}.
     * @param context текущий контекст
     * @param errorCode код ошибки
     */
    public void toastError(Context context, int errorCode){
        toastError(context, errorCode, Toast.LENGTH_LONG);
    }

    /**
     * Выводит Тост с ошибкой.
     * @param context текущий контекст
     * @param errorCode код ошибки
     * @param length продолжительность вывода Тоста
     */
    public void toastError(Context context, int errorCode, int length){
        String errorString = getTextForError(errorCode);
        // Unlike dialogs and snackbars, an empty registered text shows no toast.
        if(!StringExts.isNullOrEmpty(errorString)){
            Toast.makeText(context, errorString, length).show();
        }
    }

    /**
     * Выводит Тост с ошибкой. Длина - {@link Toast#LENGTH_LONG}.
     * @param context текущий контекст
     * @param error описание ошибки
     */
    public void toastError(Context context, @NonNull Response error){
        toastError(context, error, Toast.LENGTH_LONG);
    }

    /**
     * Выводит Тост с ошибкой.
     * @param context текущий контекст
     * @param error описание ошибки
     * @param length продолжительность вывода Тоста
     */
    public void toastError(Context context, @NonNull Response error, int length){
        if(StringExts.isNullOrEmpty(error.getMessage())){
            toastError(context, error.getError(), length);
        } else {
            // Переводы строк заменяются точкой с пробелом
            toastError(context, error.getMessage().replace("\r\n", ". "), length);
        }
    }

    private void toastError(Context context, @NonNull String error, int length){
        Toast.makeText(context, error, length).show();
    }

    /**
     * Выводит ошибку в лог по коду ошибки.
     * @param errorCode код ошибки
     */
    public void logInfo(int errorCode){
        logInfo(errorCode, null);
    }

    /**
     * Выводит ошибку в лог по коду ошибки.<br>
     * @param errorCode код ошибки
     * @param additionalMessage дополнительное сообщение
     */
    public void logInfo(int errorCode, String additionalMessage){
        logInfo(getTextForError(errorCode), additionalMessage);
    }

    /**
     * Выводит ошибку в лог.
     * @param error описание ошибки
     * @param additionalMessage дополнительное сообщение
     */
    public void logInfo(@NonNull Response error, String additionalMessage){
        if(StringExts.isNullOrEmpty(error.getMessage())){
            logInfo(error.getError(), additionalMessage);
        } else {
            logInfo(error.getMessage(), additionalMessage);
        }
    }

    private void logInfo(@NonNull String error, String additionalMessage){
        String logMessage = error;
        // Extra message is joined with one space; null or empty adds nothing.
        if(!StringExts.isNullOrEmpty(additionalMessage)){
            logMessage += " " + additionalMessage;
        }
        VdgbLogger.i(TAG, logMessage);
    }

    /**
     * Выводит ошибку в лог по коду ошибки.
     * @param errorCode код ошибки
     */
    public void logWarning(int errorCode){
        logWarning(errorCode, null);
    }

    /**
     * Выводит ошибку в лог по коду ошибки.<br>
     * @param errorCode код ошибки
     * @param additionalMessage дополнительное сообщение
     */
    public void logWarning(int errorCode, String additionalMessage){
        logWarning(getTextForError(errorCode), additionalMessage);
    }

    /**
     * Выводит ошибку в лог.
     * @param error описание ошибки
     * @param additionalMessage дополнительное сообщение
     */
    public void logWarning(@NonNull Response error, String additionalMessage){
        if(StringExts.isNullOrEmpty(error.getMessage())){
            logWarning(error.getError(), additionalMessage);
        } else {
            logWarning(error.getMessage(), additionalMessage);
        }
    }

    private void logWarning(@NonNull String error, String additionalMessage){
        String logMessage = error;
        if(!StringExts.isNullOrEmpty(additionalMessage)){
            logMessage += " " + additionalMessage;
        }
        VdgbLogger.w(TAG, logMessage);
    }

    /**
     * Выводит ошибку в лог по коду ошибки.
     * @param errorCode код ошибки
     */
    public void logError(int errorCode){
        logError(errorCode, null);
    }

    /**
     * Выводит ошибку в лог по коду ошибки.<br>
     * @param errorCode код ошибки
     * @param additionalMessage дополнительное сообщение
     */
    public void logError(int errorCode, String additionalMessage){
        logError(getTextForError(errorCode), additionalMessage);
    }

    /**
     * Выводит ошибку в лог.
     * @param error описание ошибки
     * @param additionalMessage дополнительное сообщение
     */
    public void logError(@NonNull Response error, String additionalMessage){
        if(StringExts.isNullOrEmpty(error.getMessage())){
            logError(error.getError(), additionalMessage);
        } else {
            logError(error.getMessage(), additionalMessage);
        }
    }

    private void logError(@NonNull String error, String additionalMessage){
        String logMessage = error;
        if(!StringExts.isNullOrEmpty(additionalMessage)){
            logMessage += " " + additionalMessage;
        }
        VdgbLogger.e(TAG, logMessage);
    }
}
