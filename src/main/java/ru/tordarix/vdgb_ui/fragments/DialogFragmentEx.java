/*
 * Builds and shows framework AlertDialogs hosted in a DialogFragment, driven by a large family of
 * static showDialog overloads. Every overload ends in an internalShowDialog variant. That variant
 * creates the fragment (this class directly, or a subclass through its no-argument constructor),
 * packs the message, title, button texts or list items and the cancelable and full-screen flags
 * into the arguments Bundle, and calls show. The framework later calls onCreateDialog, which reads
 * that Bundle back, takes a custom view from an optional ViewSetter, and routes every button or
 * list click to the OnClickDialogListener that onAttach took from the host Activity. onStart
 * stretches the window when the full-screen flag is set, and onCancel and onDismiss pass those
 * events first to the ViewSetter and then to the listener.
 */
package ru.tordarix.vdgb_ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import ru.tordarix.vdgb_baseobjects.StringExts;
import ru.tordarix.vdgb_baseobjects.VdgbLogger;

/**
 * One fragment class serves message dialogs, custom-view dialogs, button dialogs and list dialogs.
 * What appears is decided in onCreateDialog only from which Bundle keys are present and whether a
 * ViewSetter was attached. Subclasses passed as Class<T> need an accessible no-argument
 * constructor because they are created with newInstance.
 */
@SuppressWarnings("ALL")
public class DialogFragmentEx extends DialogFragment {
    /**
     * Log tag, used only when a subclass cannot be instantiated.
     */
    private static final String TAG = DialogFragmentEx.class.getSimpleName();

    /*
     * Параметр MESSAGE - сообщение, отображаемое в теле диалога, String.
     * Значение не обязательное можно указать при вызове статических методов вывода диалогового окна,
     * но по умолчанию в теле отображается строка 'Установлена устаревшая версия приложения.'
     */
    private static final String MESSAGE  = "message";
    /*
     * Параметр TITLE - заголовок окна, String.
     * Значение не обязательное можно указать при вызове статических методов вывода диалогового окна,
     * но по умолчанию выводится пустым.
     */
    private static final String TITLE = "title";
    /*
     * Параметр POSITIVE_BUTTON - надпись на главной кнопке окна, String.
     * Значение не обязательное можно указать при вызове статических методов вывода диалогового окна,
     * но по умолчанию кнопка не отображается.
     */
    private static final String POSITIVE_BUTTON = "positive_button";
    /*
     * Параметр NEUTRAL_BUTTON - надпись на левой кнопке окна, String.
     * Значение не обязательное можно указать при вызове статических методов вывода диалогового окна,
     * но по умолчанию кнопка не отображается.
     */
    private static final String NEUTRAL_BUTTON = "neutral_button";
    /*
     * Параметр NEGATIVE_BUTTON - надпись на правой кнопке окна, String.
     * Значение не обязательное можно указать при вызове статических методов вывода диалогового окна,
     * но по умолчанию кнопка не отображается.
     */
    private static final String NEGATIVE_BUTTON = "negative_button";
    /**
     * Key for a String[] shown as selectable list items instead of a message; only the array-based
     * internalShowDialog variants write it.
     */
    private static final String BUTTONS  = "buttons";
    /**
     * Key for the cancel flag; when the whole arguments Bundle is missing, onCreateDialog treats
     * the dialog as cancelable.
     */
    private static final String CANCELABLE  = "cancelable";
    /**
     * Key read in onCreateDialog into mIsFullScreen, which onStart then uses to stretch the
     * window.
     */
    private static final String FULL_SCREEN  = "full_screen";

    /**
     * Static and mutable, so a change affects every dialog whose onCreateDialog runs afterwards,
     * including dialogs rebuilt after a configuration change; it is used whenever MESSAGE is
     * missing or empty.
     */
    public static String sDefaultMessage = "Установлена устаревшая версия приложения.";
    /**
     * Used when TITLE is absent; while it is empty no title is set at all, because onCreateDialog
     * calls setTitle only for a non-empty title.
     */
    public static String sDefaultTitle = "";
    /**
     * sIsHtml - если задан параметр {@code MESSAGE} и параметр {@code sIsHtml=true}, то интепретирует значение {@code MESSAGE} как HTML.
     *           Иначе выводит без интепретации.
     */
    public static boolean sIsHtml = true;

    /**
     * Host Activity when it implements OnClickDialogListener, set in onAttach and cleared in
     * onDetach; while it is null, every button or list click only dismisses the dialog.
     */
    private OnClickDialogListener mListener;
    /**
     * Set by the static factories right after construction and read in onCreateDialog, onCancel
     * and onDismiss.
     */
    private ViewSetter mViewSetter;
    /**
     * Copied from FULL_SCREEN in onCreateDialog, which the framework runs before onStart, so
     * onStart sees the current value.
     */
    private boolean mIsFullScreen;

    /**
     * Custom-view dialog with no title, no buttons and cancel off; onCreateDialog accepts this
     * only because a ViewSetter is present, so closing is left to the content the ViewSetter
     * builds.
     */
    public static DialogFragmentEx showDialog(Activity act, ViewSetter handler) {
        return internalShowDialog(act, null, null, handler, null, null, null, false);
    }

    public static DialogFragmentEx showDialog(Activity act, ViewSetter handler, @NonNull  String title) {
        return internalShowDialog(act, null, title, handler, null, null, null, false);

    }

    public static DialogFragmentEx showDialog(Activity act, ViewSetter handler, boolean isCancelable) {
        return internalShowDialog(act, null, null, handler, null, null, null, isCancelable);
    }

    public static DialogFragmentEx showDialog(Activity act, ViewSetter handler, @NonNull String title, boolean isCancelable) {
        return internalShowDialog(act, null, title, handler, null, null, null, isCancelable);
    }

    /**
     * Texts go to the positive, neutral and negative buttons in that order; an empty string hides
     * that button because only non-empty texts are stored.
     */
    public static DialogFragmentEx showDialog(Activity act, ViewSetter handler,
                                              @NonNull String positiveButton,
                                              @NonNull String neutralButton,
                                              @NonNull String negativeButton) {
        return internalShowDialog(act, null, null, handler, positiveButton, neutralButton, negativeButton, false);
    }

    /**
     * Only the neutral button is shown, under the title; cancel stays off, which is allowed
     * because a ViewSetter is present.
     */
    public static DialogFragmentEx showDialog(Activity act, ViewSetter handler, @NonNull String title, @NonNull String neutralButton) {
        return internalShowDialog(act, null, title, handler, null, neutralButton, null, false);
    }

    /**
     * Метод создания экземпляра класса 'DialogFragmentEx' в визуальной библиотеке

     * @param activity
     * @param handler - интерфейс обработки нажатий
     * @param buttons - названия кнопок (используются не более 3-х)
     * @param isCancelable - передается в параметр полноэкранного режима
     *
     * @return Возвращает ссылку на экземпляр класса диалогового окна
     */
    public static DialogFragmentEx showDialog(Activity activity, ViewSetter handler, String[] buttons, boolean isCancelable) {
        // A null array behaves exactly like an empty one: no title and no buttons.
        if (buttons == null) {
            return internalShowDialog(activity, null, "", handler, null, null, null, false, isCancelable);
        }

        // Up to three texts become dialog buttons, not list items: one text becomes neutral, two
        // become positive and negative, three or more fill positive, neutral and negative and the
        // rest are ignored. Cancelable is fixed to false and the flag fills the full-screen slot;
        // e.g. {"Yes","No"} with true gives a full-screen dialog with positive Yes and negative
        // No.
        switch(buttons.length){
            case 0:
                return internalShowDialog(activity, null, "", handler, null, null, null, false, isCancelable);
            case 1:
                return internalShowDialog(activity, null, "", handler, null, buttons[0], null, false, isCancelable);
            case 2:
                return internalShowDialog(activity, null, "", handler, buttons[0], null, buttons[1], false, isCancelable);
            default:
                return internalShowDialog(activity, null, "", handler, buttons[0], buttons[1], buttons[2], false, isCancelable);
        }
    }

    /**
     * @param act - Активити, на которую в Frame ложится фрагмент
     * @param handler - Внешний слушатель/обработчик событий фрагмента
     * @param title - String наименование окна на диалоге
     * @param buttons - Массив стринг кнопок диалога, используются до трех кнопок
     */
    public static DialogFragmentEx showDialog(Activity act, ViewSetter handler, @NonNull String title, @NonNull String[] buttons) {
        // The array is read without a null check, so it must be non-null; the mapping is the same
        // as above: one text is neutral, two are positive and negative, three or more fill all
        // three slots.
        switch(buttons.length){
            case 0:
                return internalShowDialog(act, null, title, handler, null, null, null, false);
            case 1:
                return internalShowDialog(act, null, title, handler, null, buttons[0], null, false);
            case 2:
                return internalShowDialog(act, null, title, handler, buttons[0], null, buttons[1], false);
            default:
                return internalShowDialog(act, null, title, handler, buttons[0], buttons[1], buttons[2], false);
        }
    }

    public static DialogFragmentEx showDialog(Activity act, ViewSetter handler, @NonNull String title, @NonNull String positiveButton, @NonNull String middleButton, @NonNull String negativeButton) {
        return internalShowDialog(act, null, title, handler, positiveButton, middleButton, negativeButton, false);
    }

    public static DialogFragmentEx showDialog(Activity act, ViewSetter handler, @NonNull String positiveButton, @NonNull String middleButton, @NonNull String negativeButton, boolean isCancelable) {
        return internalShowDialog(act, null, null, handler, positiveButton, middleButton, negativeButton, isCancelable);
    }

    public static DialogFragmentEx showDialog(Activity act,
                                              ViewSetter handler,
                                              @NonNull String title,
                                              @NonNull String positiveButton,
                                              @NonNull String middleButton,
                                              @NonNull String negativeButton,
                                              boolean isCancelable
    ) {
        return internalShowDialog(act, null, title, handler, positiveButton, middleButton, negativeButton, isCancelable);
    }

    /**
     * fullScreen makes onStart stretch the window over the whole screen; the three texts still
     * become the positive, neutral and negative buttons.
     */
    public static DialogFragmentEx showDialog(Activity act,
                                              ViewSetter handler,
                                              @NonNull String title,
                                              @NonNull String positiveButton,
                                              @NonNull String middleButton,
                                              @NonNull String negativeButton,
                                              boolean isCancelable,
                                              boolean fullScreen
    ) {
        return internalShowDialog(act, null, title, handler, positiveButton, middleButton, negativeButton, isCancelable, fullScreen);
    }


    /**
     * @param act - Активити, на которую в Frame ложится фрагмент
     * @param handler - Внешний слушатель/обработчик событий фрагмента
     * @param title - переменная типа String в заголовке диалога
     * @param buttons - Массив стринг кнопок диалога
     * @param isCancelable - закрывать, если не выбрали кнопку и тапнули мимо диалога
     */
    public static DialogFragmentEx showDialog(Activity act, ViewSetter handler, @NonNull String title, @NonNull String[] buttons, boolean isCancelable) {
        return internalShowDialog(act, null, title, handler, buttons, isCancelable);
    }

    /**
     * The array becomes list items as in the overload above, and the full-screen flag is passed
     * through unchanged.
     */
    public static DialogFragmentEx showDialog(Activity act,
                                              ViewSetter handler,
                                              @NonNull String title,
                                              @NonNull String[] buttons,
                                              boolean isCancelable,
                                              boolean fullScreen
    ) {
        return internalShowDialog(act, null, title, handler, buttons, isCancelable, fullScreen);
    }

    //------------------------------------------------------------------------------------------------------------------

    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, @NonNull String message) {
        // Message-only dialog; it is made cancelable because a non-cancelable dialog with no
        // buttons, list or ViewSetter makes onCreateDialog throw.
        return internalShowDialog(act, cls, message, null, null, null, null, null, true);
    }

    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, @NonNull String message, @NonNull String title) {
        // Without buttons this overload, like the message-only one above, makes the dialog
        // cancelable.
        return internalShowDialog(act, cls, message, title, null, null, null, null, true);
    }

    /**
     * Passing false leaves no way to close the dialog, so onCreateDialog throws a RuntimeException
     * when the framework builds it, not during this call.
     */
    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, @NonNull String message, boolean isCancelable) {
        return internalShowDialog(act, cls, message, null, null, null, null, null, isCancelable);
    }

    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, @NonNull String message, @NonNull String title, boolean isCancelable) {
        return internalShowDialog(act, cls, message, title, null, null, null, null, isCancelable);
    }

    /**
     * The three texts fill positive, neutral and negative; the title slot is null, so
     * sDefaultTitle is used.
     */
    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, @NonNull String message, @NonNull String positiveButton, @NonNull String middleButton, @NonNull String negativeButton) {
        return internalShowDialog(act, cls, message, null, null, positiveButton, middleButton, negativeButton, false);
    }

    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, @NonNull String message, @NonNull String title, @NonNull String positiveButton, @NonNull String middleButton, @NonNull String negativeButton) {
        return internalShowDialog(act, cls, message, title, null, positiveButton, middleButton, negativeButton, false);
    }

    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, @NonNull String message, @NonNull String positiveButton, @NonNull String middleButton, @NonNull String negativeButton, boolean isCancelable) {
        return internalShowDialog(act, cls, message, null, null, positiveButton, middleButton, negativeButton, isCancelable);
    }

    /**
     * Single neutral button under the title; cancel is off, which onCreateDialog accepts because a
     * button is present.
     */
    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, @NonNull String message, @NonNull String title, @NonNull String middleButton) {
        return internalShowDialog(act, cls, message, title, null, null, middleButton, null, false);
    }

    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, @NonNull String message, String[] buttons, boolean isCancelable) {
        // With no buttons the dialog is forced cancelable so that onCreateDialog does not reject
        // it; the caller's flag then controls only full screen.
        if (buttons == null) {
            return internalShowDialog(act, cls, message, null, null, null, null, null, true, isCancelable);
        }

        // Same button mapping as the ViewSetter array overloads, with cancel fixed to false once
        // any button exists; e.g. {"OK"} gives one neutral OK button, and the flag again selects
        // full screen.
        switch(buttons.length){
            case 0:
                return internalShowDialog(act, cls, message, null, null, null, null, null, true, isCancelable);
            case 1:
                return internalShowDialog(act, cls, message, null, null, null, buttons[0], null, false, isCancelable);
            case 2:
                return internalShowDialog(act, cls, message, null, null, buttons[0], null, buttons[1], false, isCancelable);
            default:
                return internalShowDialog(act, cls, message, null, null, buttons[0], buttons[1], buttons[2], false, isCancelable);
        }
    }

    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, @NonNull String message, @NonNull String title, @NonNull String[] buttons) {
        // An empty array gives a cancelable message dialog; otherwise the texts map to buttons as
        // above with cancel off, and a null array is not allowed.
        switch(buttons.length){
            case 0:
                return internalShowDialog(act, cls, message, title, null, null, null, null, true);
            case 1:
                return internalShowDialog(act, cls, message, title, null, null, buttons[0], null, false);
            case 2:
                return internalShowDialog(act, cls, message, title, null, buttons[0], null, buttons[1], false);
            default:
                return internalShowDialog(act, cls, message, title, null, buttons[0], buttons[1], buttons[2], false);
        }
    }

    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, @NonNull String message, @NonNull String title, @NonNull String positiveButton, @NonNull String middleButton, @NonNull String negativeButton, boolean isCancelable) {
        return internalShowDialog(act, cls, message, title, null, positiveButton, middleButton, negativeButton, isCancelable);
    }

    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, @NonNull String message, @NonNull String title, @NonNull String positiveButton, @NonNull String middleButton, @NonNull String negativeButton, boolean isCancelable, boolean fullScreen) {
        return internalShowDialog(act, cls, message, title, null, positiveButton, middleButton, negativeButton, isCancelable, fullScreen);
    }

    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, @NonNull String message, @NonNull String title, @NonNull String[] buttons, boolean isCancelable) {
        // The array becomes list items through the String[] variant, unlike the overload above
        // that maps it to up to three buttons.
        return internalShowDialog(act, cls, message, title, null, buttons, isCancelable);
    }

    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, @NonNull String message, @NonNull String title, @NonNull String[] buttons, boolean isCancelable, boolean fullScreen) {
        return internalShowDialog(act, cls, message, title, null, buttons, isCancelable, fullScreen);
    }

    /**
     * Subclass with a custom view and cancel off; onCreateDialog accepts it because a ViewSetter
     * is present.
     */
    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, ViewSetter handler) {
        return internalShowDialog(act, cls, null, null, handler, null, null, null, false);
    }

    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, ViewSetter handler, @NonNull String title) {
        return internalShowDialog(act, cls, null, title, handler, null, null, null, false);
    }

    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, ViewSetter handler, boolean isCancelable) {
        return internalShowDialog(act, cls, null, null, handler, null, null, null, isCancelable);
    }

    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, ViewSetter handler, @NonNull String title, boolean isCancelable) {
        return internalShowDialog(act, cls, null, title, handler, null, null, null, isCancelable);
    }

    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, ViewSetter handler, @NonNull String positiveButton, @NonNull String middleButton, @NonNull String negativeButton) {
        return internalShowDialog(act, cls, null, null, handler, positiveButton, middleButton, negativeButton, false);
    }

    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, ViewSetter handler, String[] buttons, boolean isCancelable) {
        // A null or empty array keeps cancel off, which is still accepted because the ViewSetter
        // is present; the caller's flag goes to full screen.
        if (buttons == null) {
            return internalShowDialog(act, cls, null, "", handler, null, null, null, false, isCancelable);
        }

        switch(buttons.length){
            case 0:
                return internalShowDialog(act, cls, null, "", handler, null, null, null, false, isCancelable);
            case 1:
                return internalShowDialog(act, cls, null, "", handler, null, buttons[0], null, false, isCancelable);
            case 2:
                return internalShowDialog(act, cls, null, "", handler, buttons[0], null, buttons[1], false, isCancelable);
            default:
                return internalShowDialog(act, cls, null, "", handler, buttons[0], buttons[1], buttons[2], false, isCancelable);
        }
    }

    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, ViewSetter handler, @NonNull String title, @NonNull String[] buttons) {
        // Same button mapping as the ViewSetter overload without a class, but the fragment is
        // created from cls.
        switch(buttons.length){
            case 0:
                return internalShowDialog(act, cls, null, title, handler, null, null, null, false);
            case 1:
                return internalShowDialog(act, cls, null, title, handler, null, buttons[0], null, false);
            case 2:
                return internalShowDialog(act, cls, null, title, handler, buttons[0], null, buttons[1], false);
            default:
                return internalShowDialog(act, cls, null, title, handler, buttons[0], buttons[1], buttons[2], false);
        }
    }

    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, ViewSetter handler, @NonNull String title, @NonNull String positiveButton, @NonNull String middleButton, @NonNull String negativeButton) {
        return internalShowDialog(act, cls, null, title, handler, positiveButton, middleButton, negativeButton, false);
    }

    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, ViewSetter handler, @NonNull String positiveButton, @NonNull String middleButton, @NonNull String negativeButton, boolean isCancelable) {
        return internalShowDialog(act, cls, null, null, handler, positiveButton, middleButton, negativeButton, isCancelable);
    }

    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, ViewSetter handler, @NonNull String title, @NonNull String positiveButton, @NonNull String middleButton, @NonNull String negativeButton, boolean isCancelable) {
        return internalShowDialog(act, cls, null, title, handler, positiveButton, middleButton, negativeButton, isCancelable);
    }

    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, ViewSetter handler, @NonNull String title, @NonNull String positiveButton, @NonNull String middleButton, @NonNull String negativeButton, boolean isCancelable, boolean isFullScreen) {
        return internalShowDialog(act, cls, null, title, handler, positiveButton, middleButton, negativeButton, isCancelable, isFullScreen);
    }

    /**
     * Both the ViewSetter's view and the array's list items are set on the builder, so the list
     * appears together with the custom content.
     */
    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, ViewSetter handler, @NonNull String title, @NonNull String[] buttons, boolean isCancelable) {
        return internalShowDialog(act, cls, null, title, handler, buttons, isCancelable);
    }

    public static <T extends DialogFragmentEx> T showDialog(Activity act, Class<T> cls, ViewSetter handler, @NonNull String title, @NonNull String[] buttons, boolean isCancelable, boolean isFullScreen) {
        return internalShowDialog(act, cls, null, title, handler, buttons, isCancelable, isFullScreen);
    }

    /**
     * Вывод диалога без полноэкранного режима
     *
     * @param act
     * @param message
     * @param title
     * @param handler
     * @param positiveButtonText
     * @param neutralButtonText
     * @param negativeButtonText
     * @param isCancelable
     */
    private static DialogFragmentEx internalShowDialog(Activity act, String message, String title, ViewSetter handler, String positiveButtonText, String neutralButtonText, String negativeButtonText, boolean isCancelable) {
        return internalShowDialog(act, message, title, handler, positiveButtonText, neutralButtonText, negativeButtonText, isCancelable, false);
    }

    /**
     * Only non-empty strings are stored, so an empty title or button text counts as absent. The
     * ViewSetter is kept only in a field and is not saved in the Bundle, so a fragment with one is
     * retained across configuration changes; a fragment rebuilt from its arguments shows no custom
     * view.
     */
    private static DialogFragmentEx internalShowDialog(Activity act, String message, String title, ViewSetter viewSetter, String positiveButtonText, String neutralButtonText, String negativeButtonText, boolean isCancelable, boolean isFullScreen) {
        // Always the base class; a subclass is reachable only through the Class<T> variants.
        DialogFragmentEx fragment = new DialogFragmentEx();
        fragment.mViewSetter = viewSetter;
        fragment.setRetainInstance(viewSetter != null);

        Bundle b = new Bundle();

        if (!StringExts.isNullOrEmpty(message)) {
            b.putString(MESSAGE, message);
        }

        if (!StringExts.isNullOrEmpty(title)) {
            b.putString(TITLE, title);
        }

        if (!StringExts.isNullOrEmpty(neutralButtonText)) {
            b.putString(NEUTRAL_BUTTON, neutralButtonText);
        }

        if (!StringExts.isNullOrEmpty(negativeButtonText)) {
            b.putString(NEGATIVE_BUTTON, negativeButtonText);
        }

        if (!StringExts.isNullOrEmpty(positiveButtonText)) {
            b.putString(POSITIVE_BUTTON, positiveButtonText);
        }

        // Both flags are always written, so the Bundle is never empty at the check below and
        // arguments are always attached.
        b.putBoolean(CANCELABLE, isCancelable);

        b.putBoolean(FULL_SCREEN, isFullScreen);

        if (!b.isEmpty()) {
            fragment.setArguments(b);
        }

        // show commits a fragment transaction and onCreateDialog runs later, so the returned
        // fragment has no dialog yet. Every dialog from the non-generic factories uses the same
        // tag, so the tag cannot tell them apart.
        fragment.show(act.getFragmentManager(), DialogFragmentEx.class.getSimpleName());

        return fragment;
    }

    private static <T extends DialogFragmentEx> T internalShowDialog(Activity act, Class<T> cls, String message, String title, ViewSetter handler, String positiveButtonText, String neutralButtonText, String negativeButtonText, boolean isCancelable) {
        return internalShowDialog(act, cls, message, title, handler, positiveButtonText, neutralButtonText, negativeButtonText, isCancelable, false);
    }

    /**
     * Метод создания фрагмента диалога
     *
     * @param activity
     * @param message - строка, сообщение, показываемое на диалоге
     * @param title - строка заголовка диалогового окна
     * @param viewSetter - обработчик событий диалога
     * @param isCancelable - закрывать, если не выбрали кнопку и тапнули мимо диалога
     * @param <T> - класс создаваемого диалога
     * @return - возвращает объект фрагмента диалога
     */
    private static <T extends DialogFragmentEx> T internalShowDialog(Activity activity, Class<T> cls, String message, String title, ViewSetter viewSetter, String positiveButtonText, String neutralButtonText, String negativeButtonText, boolean isCancelable, boolean isFullScreen) {
        try {
            // This RuntimeException is not one of the caught types, so it propagates without being
            // logged.
            if (cls == null){
                throw new RuntimeException("class is undefined");
            }

            // Needs an accessible no-argument constructor; failures arrive as
            // InstantiationException or IllegalAccessException and are logged and rethrown wrapped
            // below.
            DialogFragmentEx fragment = cls.newInstance();
            // The setup that follows matches the non-generic variant, so a subclass gets identical
            // arguments and reads them through the inherited onCreateDialog unless it overrides
            // it.
            fragment.mViewSetter = viewSetter;
            fragment.setRetainInstance(viewSetter != null);

            Bundle b = new Bundle();

            if (!StringExts.isNullOrEmpty(message)) {
                b.putString(MESSAGE, message);
            }

            if (!StringExts.isNullOrEmpty(title)) {
                b.putString(TITLE, title);
            }

            if (!StringExts.isNullOrEmpty(neutralButtonText)) {
                b.putString(NEUTRAL_BUTTON, neutralButtonText);
            }

            if (!StringExts.isNullOrEmpty(negativeButtonText)) {
                b.putString(NEGATIVE_BUTTON, negativeButtonText);
            }

            if (!StringExts.isNullOrEmpty(positiveButtonText)) {
                b.putString(POSITIVE_BUTTON, positiveButtonText);
            }

            b.putBoolean(CANCELABLE, isCancelable);

            b.putBoolean(FULL_SCREEN, isFullScreen);

            if (!b.isEmpty())
                fragment.setArguments(b);

            // Tagged with the subclass's simple name, so dialogs of different subclasses get
            // different tags.
            fragment.show(activity.getFragmentManager(), cls.getSimpleName());

            return (T)fragment;
        } catch (java.lang.InstantiationException | IllegalAccessException | ClassCastException e) {
            // Checked reflection failures are logged with their stack trace and rethrown
            // unchecked, so callers need no try block.
            VdgbLogger.e(TAG, "error: " + e.toString(), e);
            throw new RuntimeException(e);
        }
    }

    private static DialogFragmentEx internalShowDialog(Activity act, String message, String title, ViewSetter setter, String[] buttons, boolean isCancelable) {
        return internalShowDialog(act, message, title, setter, buttons, isCancelable, false);
    }

    /**
     * The array is stored as the list items (BUTTONS); a null array stores nothing.
     */
    private static DialogFragmentEx internalShowDialog(Activity act, String message, String title, ViewSetter viewSetter, String[] buttons, boolean isCancelable, boolean isFullScreen) {
        // Same as the button-text variant, except that the three texts are replaced by one array
        // stored under BUTTONS.
        DialogFragmentEx fragment = new DialogFragmentEx();
        fragment.mViewSetter = viewSetter;
        fragment.setRetainInstance(viewSetter != null);

        Bundle b = new Bundle();

        if (!StringExts.isNullOrEmpty(message)) {
            b.putString(MESSAGE, message);
        }

        if (!StringExts.isNullOrEmpty(title)) {
            b.putString(TITLE, title);
        }

        if (buttons != null)
            b.putStringArray(BUTTONS, buttons);

        b.putBoolean(CANCELABLE, isCancelable);

        b.putBoolean(FULL_SCREEN, isFullScreen);

        if (!b.isEmpty()) {
            fragment.setArguments(b);
        }

        fragment.show(act.getFragmentManager(), DialogFragmentEx.class.getSimpleName());

        return fragment;
    }

    private static <T extends DialogFragmentEx> T internalShowDialog(Activity act, Class<T> cls, String message, String title, ViewSetter handler, String[] buttons, boolean isCancelable) {
        return internalShowDialog(act, cls, message, title, handler, buttons, isCancelable, false);
    }

    private static <T extends DialogFragmentEx> T internalShowDialog(Activity act,
                                                                     Class<T> cls,
                                                                     String message,
                                                                     String title,
                                                                     ViewSetter viewSetter,
                                                                     String[] buttons,
                                                                     boolean isCancelable,
                                                                     boolean isFullScreen)
    {
        try {
            if (cls == null){
                throw new RuntimeException("class is undefined");
            }

            // Subclass creation and error handling are the same as in the generic button-text
            // variant.
            DialogFragmentEx fragment = cls.newInstance();
            fragment.mViewSetter = viewSetter;
            fragment.setRetainInstance(viewSetter != null);

            Bundle b = new Bundle();

            if (!StringExts.isNullOrEmpty(message)) {
                b.putString(MESSAGE, message);
            }

            if (!StringExts.isNullOrEmpty(title)) {
                b.putString(TITLE, title);
            }

            if (buttons != null)
                b.putStringArray(BUTTONS, buttons);

            b.putBoolean(CANCELABLE, isCancelable);

            b.putBoolean(FULL_SCREEN, isFullScreen);

            if (!b.isEmpty()) {
                fragment.setArguments(b);
            }

            fragment.show(act.getFragmentManager(), cls.getSimpleName());

            return (T)fragment;
        } catch (java.lang.InstantiationException | IllegalAccessException | ClassCastException e) {
            VdgbLogger.e(TAG, "error: " + e.toString(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Интерфейс обработчика событий диалога
     */
    public interface ViewSetter {
        /**
         * Called from onCreateDialog on every dialog build, before the title and buttons are set;
         * it must return a non-null view or onCreateDialog throws NullPointerException.
         */
        View createContent(DialogFragmentEx fragment);
        /**
         * Called once the AlertDialog is created and before it goes back to the framework; view is
         * the one from createContent, and parent is the host Activity's listener, or null if the
         * Activity does not implement OnClickDialogListener.
         */
        void handler(View view, DialogInterface dialog, OnClickDialogListener parent);
        /**
         * Runs from the fragment's onCancel before the listener's onDialogCancel.
         */
        default void onCancel(DialogInterface di){}
        /**
         * Runs from the fragment's onDismiss before the listener's onDialogDismiss.
         */
        default void onDismiss(DialogInterface di){}
    }

    /**
     * Интерфейс заглушка обработчика событий диалога
     */
    public interface HandlerSetter {
        /**
         * Same handler, cancel and dismiss methods as ViewSetter but without createContent; the
         * fragment's fields and factories accept only ViewSetter.
         */
        void handler(View view, DialogInterface dialog, OnClickDialogListener parent);
        default void onCancel(DialogInterface di){}
        default void onDismiss(DialogInterface di){}
    }

    /**
     * Основной интерфейс клика между дочерними и родительской формами/фрагментами
     */
    public interface OnClickDialogListener {
        /**
         * which is the AlertDialog button constant (DialogInterface.BUTTON_POSITIVE,
         * BUTTON_NEUTRAL or BUTTON_NEGATIVE) for a button click, and the zero-based item position
         * for a list click.
         */
        void onDialogClick(DialogInterface dialog, int which);
        /**
         * Empty defaults, so an implementer only has to provide onDialogClick.
         */
        default void onDialogCancel(DialogInterface dialog){}
        default void onDialogDismiss(DialogInterface dialog){}
    }

    /**
     * Основной метод, события вывода параметров конкретного диалога
     */
    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are null for a fragment created without the factories; each read below is
        // null-safe and falls back to the default message, sDefaultTitle, no buttons, cancelable
        // and not full screen.
        Bundle args = getArguments();

        String message = getString(args, MESSAGE);

        // dataStr holds the plain text shown when sIsHtml is off; it follows message, including
        // after the fallback to the default.
        CharSequence dataStr = message;

        // An empty or missing MESSAGE falls back to sDefaultMessage, so a dialog with no message,
        // no ViewSetter and no list always shows the default line.
        if (StringExts.isNullOrEmpty(message)) {
            dataStr = message = sDefaultMessage;
        }

        String title = getString(args, TITLE);

        // The factories store only non-empty titles, so passing "" also ends here, and a non-empty
        // sDefaultTitle would replace it.
        if (title == null) title = sDefaultTitle;

        String positiveButton = getString(args, POSITIVE_BUTTON);
        String neutralButton = getString(args, NEUTRAL_BUTTON);
        String negativeButton = getString(args, NEGATIVE_BUTTON);

        // The list matters only when no button text is set, because the branch below checks the
        // three button texts first.
        String[] buttons = args == null ? null : args.getStringArray(BUTTONS);
        boolean isCancelable = args == null || args.getBoolean(CANCELABLE);
        mIsFullScreen = args != null && args.getBoolean(FULL_SCREEN);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View v = null;

        // A ViewSetter's view replaces the message entirely. Without one, and with no list, the
        // message is parsed by Html.fromHtml while sIsHtml is true, so tags in it are rendered
        // rather than shown as text.
        if (mViewSetter != null) {

            v = mViewSetter.createContent(this);

            if (v == null) {
                throw new  NullPointerException("view is undefined after call method 'createContent' of interface 'ViewSetter'");
            }

            builder = builder.setView(v);
        } else if (buttons == null) {
            // A list of buttons takes the message's place.
            builder.setMessage(sIsHtml ? Html.fromHtml(message) : dataStr);
        }

        if (!title.isEmpty()) {
            builder.setTitle(title);
        }

        // This is only the builder flag; every branch below sets the same value again on the
        // created dialog, together with touch-outside.
        builder.setCancelable(isCancelable);

        // Subclass hook that runs after the view, message, title and cancel flag are set and
        // before buttons or list items are added, so a button it sets is replaced if the same
        // button text is set below.
        builder = onBuilder(builder);

        // Button texts take priority over the list: if any of the three is non-empty, the BUTTONS
        // array is ignored. E.g. a neutral text plus a three-item array gives one neutral button
        // and no list.
        if (!StringExts.isNullOrEmpty(positiveButton)
                || !StringExts.isNullOrEmpty(neutralButton)
                || !StringExts.isNullOrEmpty(negativeButton)
        ){
            // Each click goes to the host listener when there is one; otherwise it only dismisses
            // the dialog.
            if (!StringExts.isNullOrEmpty(positiveButton))
                builder.setPositiveButton(positiveButton, (di, which) -> {if (mListener != null) mListener.onDialogClick(di, which); else di.dismiss();});

            if (!StringExts.isNullOrEmpty(neutralButton))
                builder.setNeutralButton(neutralButton, (di, which) -> {if (mListener != null) mListener.onDialogClick(di,which); else di.dismiss();});

            if (!StringExts.isNullOrEmpty(negativeButton))
                builder.setNegativeButton(negativeButton, (di, which) -> {if (mListener != null) mListener.onDialogClick(di, which); else di.dismiss();});

            // The dialog is created here but not shown; the fragment shows it in onStart.
            AlertDialog dlg = builder.create();

            // handler sees the finished dialog and the current listener, which may be null.
            if (mViewSetter != null) mViewSetter.handler(v, dlg, mListener);

            dlg.setCancelable(isCancelable);
            // Touch-outside follows the same flag, so a non-cancelable dialog also ignores taps
            // outside its window.
            dlg.setCanceledOnTouchOutside(isCancelable);

            return dlg;
        } else if (buttons != null) {
            // setItems puts the array in the content area, and the which passed to the click is
            // the item position.
            builder.setItems(buttons, (di, which) -> {if (mListener != null) mListener.onDialogClick(di, which); else di.dismiss();});

            AlertDialog dlg = builder.create();

            if (mViewSetter != null) mViewSetter.handler(v, dlg, mListener);

            dlg.setCancelable(isCancelable);
            dlg.setCanceledOnTouchOutside(isCancelable);

            return dlg;
        } else {
            AlertDialog dlg = builder.create();
            // без кнопок и без ViewSetter закрыть можно только отменой
            if (mViewSetter != null) mViewSetter.handler(v, dlg, mListener);
            else if (!isCancelable) throw new RuntimeException("The dialog box will never close");
            // Reaching this line with isCancelable false is possible only when a ViewSetter is
            // present, because the line above throws otherwise.
            dlg.setCancelable(isCancelable);
            dlg.setCanceledOnTouchOutside(isCancelable);
            return dlg;
        }
    }

    /**
     * The window is stretched to MATCH_PARENT in both directions only for a full-screen dialog
     * whose window and attributes exist; every other case runs just the normal start.
     */
    @Override
    public void onStart() {
        final Dialog dialog = getDialog();

        if (dialog == null) {
            super.onStart();
            return;
        }

        if (!mIsFullScreen){
            super.onStart();
            return;
        }

        if ((dialog.getWindow() == null) ||  (dialog.getWindow().getAttributes() == null)) {
            super.onStart();
            return;
        }

        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // A copy of the current attributes, so that only width and height change.
        wlp.copyFrom(dialog.getWindow().getAttributes());

        wlp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // super.onStart shows the dialog; the widened attributes are applied after this call, to
        // the window of the shown dialog.
        super.onStart();

        dialog.getWindow().setAttributes(wlp);
    }

    /**
     * Метод задает в родительском классе слушателя
     * @param a
     */
    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);

        // Only the Activity host is checked, so the listener has to be the Activity itself; a
        // parent fragment is never used.
        if (a instanceof OnClickDialogListener) {
            mListener = (OnClickDialogListener) a;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, clicks fall back to dismissing the dialog, and no cancel or dismiss events
        // reach the old Activity.
        mListener = null;
    }

    @Override
    public void onCancel(@NonNull DialogInterface di) {
        // The finally keeps the framework's own cancel handling running even if a callback throws;
        // the exception still propagates afterwards.
        try {
            if (mViewSetter != null) mViewSetter.onCancel(di);

            if (mListener != null) mListener.onDialogCancel(di);
        } finally {
            super.onCancel(di);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface di) {
        // Same order as onCancel: ViewSetter first, then the listener, then the framework call in
        // finally, which runs even if a callback throws.
        try {
            if (mViewSetter != null) mViewSetter.onDismiss(di);

            if (mListener != null) mListener.onDialogDismiss(di);
        } finally {
            super.onDismiss(di);
        }
    }

    private String getString(Bundle bundle, String key) {
        // A missing Bundle or a missing key both give null, which the callers treat as absent.
        return bundle == null ? null : bundle.getString(key);
    }

    /**
     * Subclass hook for extra builder settings. The builder it returns, not necessarily the one
     * passed in, is used for the rest of onCreateDialog, so it must not return null.
     */
    protected AlertDialog.Builder onBuilder(@NonNull AlertDialog.Builder builder) { return builder; }
}
