/*
 * Builds and shows AlertDialog-based dialog fragments through a family of static showDialog
 * overloads, each of which hands its inputs to one of the private internalShowDialog factories. A
 * factory creates the fragment, either directly or through a caller-supplied subclass. It packs
 * message, title, button captions and the cancelable and full-screen flags into the arguments
 * bundle, keeps an optional ViewSetter in a field, and calls show on the activity's support
 * fragment manager. onCreateDialog later reads those arguments back and chooses among custom
 * content, an HTML or plain message, up to three standard buttons, or a list of items. Clicks,
 * cancels and dismissals reach the ViewSetter and an OnClickDialogListener taken from the host
 * activity in onAttach, and onStart widens the window when the full-screen flag is set.
 */
package ru.tordarix.vdgb_ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import ru.tordarix.vdgb_baseobjects.StringExts;
import ru.tordarix.vdgb_baseobjects.VdgbLogger;

/**
 * Типовой диалог
 */
public class DialogFragmentExSupportV4
    extends DialogFragment
{
    /**
     * Supplies custom content. onCreateDialog calls createContent with this fragment and requires
     * a non-null view, otherwise it throws NullPointerException. Once the Dialog has been created,
     * handler receives that same view, the dialog and the listener current at that moment, which
     * is null when the host activity does not implement OnClickDialogListener. onCancel and
     * onDismiss run before the listener's callbacks and default to doing nothing.
     */
    public interface ViewSetter {
        View createContent(DialogFragmentExSupportV4 fragment);
        void handler(View view, DialogInterface di, OnClickDialogListener listener);
        default void onCancel(DialogInterface di){}
        default void onDismiss(DialogInterface di){}
    }

    /**
     * Carries the same handler, onCancel and onDismiss callbacks as ViewSetter but has no
     * createContent; the factories and onCreateDialog here take a ViewSetter, not this type.
     */
    public interface HandlerSetter {
        void handler(View view, DialogInterface di, OnClickDialogListener listener);
        default void onCancel(DialogInterface di){}
        default void onDismiss(DialogInterface di){}
    }

    /**
     * Implemented by the host activity, which onAttach checks for it. For the three standard
     * buttons, which is DialogInterface.BUTTON_POSITIVE, BUTTON_NEUTRAL or BUTTON_NEGATIVE; for a
     * list it is the index of the tapped item, e.g. 1 for the second caption. When no listener is
     * attached, a click just dismisses the dialog.
     */
    public interface OnClickDialogListener {
        void onDialogClick(DialogInterface dialog, int which);
        default void onDialogCancel(DialogInterface dialog){}
        default void onDialogDismiss(DialogInterface dialog){}
    }

    /**
     * Shared by all instances and read in onCreateDialog, not when showDialog runs, so a change
     * affects every dialog created afterwards, including ones rebuilt from saved state; used
     * whenever the arguments carry no message or an empty one.
     */
    public static String sDefaultMessage = "Установлена устаревшая версия приложения.";
    /**
     * Used when the arguments hold no title; because empty titles are never stored, passing ""
     * behaves like passing no title, and with this default empty value the dialog gets no title at
     * all.
     */
    public static String sDefaultTitle = "";
    /**
     * Read on each onCreateDialog to choose between Html.fromHtml parsing and the raw text for the
     * message body.
     */
    public static boolean sIsHtml = true;
    /**
     * Set by the factories on the new instance before show; a fragment created any other way has
     * it null and shows a message or list instead of custom content.
     */
    private ViewSetter mViewSetter;
    /**
     * Assigned in onAttach and cleared in onDetach; the button and item lambdas read this field
     * when clicked, not when they are built, so they reach whichever activity is attached at that
     * moment.
     */
    private OnClickDialogListener mListener;
    /**
     * Copied from the FULL_SCREEN argument in onCreateDialog and read in onStart, which runs after
     * the dialog has been created.
     */
    private boolean mIsFullScreen;

    /**
     * Log tag for failures while instantiating a subclass through Class.newInstance.
     */
    private final static String TAG = "DlgFragmentExSupportV4";
    /**
     * Argument keys shared by the factories and onCreateDialog; text values are stored under their
     * key only when non-empty, while CANCELABLE and FULL_SCREEN are always written.
     */
    private  final static String MESSAGE = "message";
    private  final static String TITLE = "title";
    private  final static String POSITIVE_BUTTON = "positive_button";
    private  final static String NEGATIVE_BUTTON = "negative_button";
    private  final static String NEUTRAL_BUTTON = "neutral_button";
    /**
     * BUTTONS holds a whole caption array that is shown as a list of items, unlike the three
     * single-caption keys above, which become standard dialog buttons.
     */
    private  final static String BUTTONS = "buttons";
    private  final static String CANCELABLE = "cancelable";
    private  final static String FULL_SCREEN = "full_screen";


    /**
     * Отображение диалога с ViewSetter
     */
    public static DialogFragmentExSupportV4 showDialog( @NonNull FragmentActivity fa
                                                        , ViewSetter viewSetter )
    {
        // No title, no buttons and not cancelable; this is accepted because onCreateDialog rejects
        // a non-cancelable button-less dialog only when there is no ViewSetter, so the
        // ViewSetter's view or handler has to give the user a way to close it, for instance
        // through the fragment passed to createContent.
        return internalShowDialog(fa,
                null,
                null,
                viewSetter,
                null,
                null,
                null,
                false);
    }

    /**
     * Отображение диалога с указанием заголовка
     */
    public static DialogFragmentExSupportV4 showDialog( @NonNull FragmentActivity fa
                                                        , ViewSetter viewSetter
                                                        , @NonNull String title)
    {
        // Same as the overload above but with a title, which is stored only if it is not empty.
        return internalShowDialog(fa,
                null,
                title,
                viewSetter,
                null,
                null,
                null,
                false);
    }

    /**
     * Отображение диалога с указанием свойства возможности отмены в независимости от переданной
     * настройки handlerSetter
     */
    public static DialogFragmentExSupportV4 showDialog( @NonNull FragmentActivity fa
                                                        , ViewSetter viewSetter
                                                        , boolean isCancelable)
    {
        // The flag governs both back-button cancel and cancel on touch outside, since
        // onCreateDialog applies it to both on the created Dialog.
        return internalShowDialog(fa,
                null,
                null,
                viewSetter,
                null,
                null,
                null,
                isCancelable);
    }

    /**
     * Отображение диалога с указанием заголовка и свойства возможности отмены
     */
    public static DialogFragmentExSupportV4 showDialog( @NonNull FragmentActivity fa
                                            ,  ViewSetter viewSetter
                                            , @NonNull String title
                                            , boolean isCancelable)
    {
        // Title plus explicit cancelable flag; with true the ViewSetter dialog can also be closed
        // by back or by tapping outside.
        return internalShowDialog(fa,
                null,
                title,
                viewSetter,
                null,
                null,
                null,
                isCancelable);
    }

    /**
     * Отображение диалога с кнопками
     * */
    public static DialogFragmentExSupportV4 showDialog( @NonNull FragmentActivity fa
                                                          , ViewSetter viewSetter
                                                          , @NonNull String positiveButton
                                                          , @NonNull String neutralButton
                                                          , @NonNull String negativeButton)
    {
        // Empty captions are dropped when the arguments are packed, so ("OK", "", "Cancel") gives
        // a positive and a negative button only; if all three are empty the dialog has no buttons
        // and, being non-cancelable, relies on the ViewSetter to close.
        return internalShowDialog(fa,
                null,
                null,
                viewSetter,
                positiveButton,
                neutralButton,
                negativeButton,
                false);
    }

    /**
     * Отображение диалога с кнопками и заголовком
     * */
    public static DialogFragmentExSupportV4 showDialog( @NonNull FragmentActivity fa
                                                          , ViewSetter viewSetter
                                                          , @NonNull String title
                                                          , @NonNull String neutralButton)
    {
        // The last String is taken as the neutral caption, so this dialog has exactly one button,
        // BUTTON_NEUTRAL, besides the ViewSetter's content.
        return internalShowDialog(fa,
                null,
                title,
                viewSetter,
                null,
                neutralButton,
                null,
                false);
    }



    /**
     * Отображение диалога с кнопками
     * */
    public static DialogFragmentExSupportV4 showDialog( @NonNull FragmentActivity fa
                                                          , ViewSetter viewSetter
                                                          , String[] buttons
                                                          , boolean isFullScreen)
    {
        // A null array behaves like an empty one; the title "" is not stored, so onCreateDialog
        // falls back to sDefaultTitle.
        if(buttons == null)
            return internalShowDialog(fa,
                    null,
                    "",
                    viewSetter,
                    null,
                    null,
                    null,
                    false,
                    isFullScreen);


        // Every array overload without an isCancelable parameter maps the array this way: one
        // caption becomes the neutral button, two become positive and negative, three or more
        // become positive, neutral and negative, and captions past the third are ignored. Example:
        // {"Yes", "No"} puts Yes on BUTTON_POSITIVE and No on BUTTON_NEGATIVE.
        switch (buttons.length)
        {
            case 0:
                return internalShowDialog(fa,
                        null,
                        "",
                        viewSetter,
                        null,
                        null,
                        null,
                        false,
                        isFullScreen);

            case 1:
                return internalShowDialog(fa,
                        null,
                        "",
                        viewSetter,
                        null,
                        buttons[0],
                        null,
                        false,
                        isFullScreen);

            case 2:
                return internalShowDialog(fa,
                        null,
                        "",
                        viewSetter,
                        buttons[0],
                        null,
                        buttons[1],
                        false,
                        isFullScreen);


            default:
                return internalShowDialog(fa,
                        null,
                        "",
                        viewSetter,
                        buttons[0],
                        buttons[1],
                        buttons[2],
                        false,
                        isFullScreen);
        }
    }


    /**
     * Отображение диалога с заголовком и кнопками
     * */
    public static DialogFragmentExSupportV4 showDialog( @NonNull FragmentActivity fa
                                                          , ViewSetter viewSetter
                                                          , @NonNull String title
                                                          , @NonNull String [] buttons)
    {
        // Same length mapping as the overload above with the given title; no full-screen flag is
        // passed, so the factory defaults it to false.
        switch (buttons.length)
        {
            case 0:
                return internalShowDialog(fa,
                        null,
                        title,
                        viewSetter,
                        null,
                        null,
                        null,
                        false);

            case 1:
                return internalShowDialog(fa,
                        null,
                        title,
                        viewSetter,
                        null,
                        buttons[0],
                        null,
                        false);

            case 2:
                return internalShowDialog(fa,
                        null,
                        title,
                        viewSetter,
                        buttons[0],
                        null,
                        buttons[1],
                        false);


            default:
                return internalShowDialog(fa,
                        null,
                        title,
                        viewSetter,
                        buttons[0],
                        buttons[1],
                        buttons[2],
                        false);
        }
    }

    /**
     * Отображение диалога с заголовком и переданными кнопками
     * */
    public static DialogFragmentExSupportV4 showDialog( @NonNull FragmentActivity fa
                                                          , ViewSetter viewSetter
                                                          , @NonNull String title
                                                          , @NonNull String positiveButton
                                                          , @NonNull String neutralButton
                                                          , @NonNull String negativeButton)
    {
        // Title and three separate captions, non-cancelable; an empty caption simply leaves its
        // button out.
        return internalShowDialog(fa, null,
                title,
                viewSetter,
                positiveButton,
                neutralButton,
                negativeButton,
                false);
    }

    /**
     * Отображение диалога с переданными кнопками
     * */
    public static DialogFragmentExSupportV4 showDialog( @NonNull FragmentActivity fa
                                                           , ViewSetter viewSetter
                                                           , @NonNull String positiveButton
                                                           , @NonNull String neutralButton
                                                           , @NonNull String negativeButton
                                                           , boolean isCancelable)
    {
        // Three separate captions with an explicit cancelable flag and no title.
        return internalShowDialog(fa,
                null,
                null,
                viewSetter,
                positiveButton,
                neutralButton,
                negativeButton,
                isCancelable);
    }

    /**
     * Отображение диалога с заголовком и переданными кнопками
     * */
    public static DialogFragmentExSupportV4 showDialog( @NonNull FragmentActivity fa
                                                          , ViewSetter viewSetter
                                                          , @NonNull String title
                                                          , @NonNull String positiveButton
                                                          , @NonNull String neutralButton
                                                          , @NonNull String negativeButton
                                                          , boolean isCancelable)
    {
        // Title, three captions and the cancelable flag; full screen defaults to false in the
        // factory.
        return internalShowDialog(fa,
                null,
                title,
                viewSetter,
                positiveButton,
                neutralButton,
                negativeButton,
                isCancelable);
    }

    /**
     * Отображение диалога с заголовком и переданными кнопками
     * */
    public static DialogFragmentExSupportV4 showDialog( @NonNull FragmentActivity fa
                                                          , ViewSetter viewSetter
                                                          , @NonNull String title
                                                          , @NonNull String positiveButton
                                                          , @NonNull String neutralButton
                                                          , @NonNull String negativeButton
                                                          , boolean isCancelable
                                                          , boolean isFullScreen)
    {
        // Forwards isFullScreen, so onStart stretches the window to match its parent in both
        // directions.
        return internalShowDialog(fa,
                null,
                title,
                viewSetter,
                positiveButton,
                neutralButton,
                negativeButton,
                isCancelable,
                isFullScreen);
    }

    /**
     * Unlike the array overloads without isCancelable, this passes the whole array under the
     * BUTTONS key, so the captions appear as a list of items rather than up to three buttons, and
     * which in the listener is the item's index.
     */
    public static DialogFragmentExSupportV4 showDialog( @NonNull FragmentActivity fa
                                                          , ViewSetter viewSetter
                                                          , @NonNull String title
                                                          , @NonNull String [] buttons
                                                          , boolean isCancelable)
    {
        return internalShowDialog(fa,
                null,
                title,
                viewSetter,
                buttons,
                isCancelable);
    }
    
    /**
     * Same list-of-items behaviour as the overload above, plus the full-screen flag.
     */
    public static DialogFragmentExSupportV4 showDialog( @NonNull FragmentActivity fa
                                                          , ViewSetter viewSetter
                                                          , @NonNull String title
                                                          , @NonNull String [] buttons
                                                          , boolean isCancelable
                                                          , boolean isFullScreen)
    {
        return internalShowDialog(fa,
                null,
                title,
                viewSetter,
                buttons,
                isCancelable,
                isFullScreen);
    }

    /**
     * Отображение диалога с сообщением
     * */
    @NonNull
    public static<T extends DialogFragmentExSupportV4> T showDialog(@NonNull  FragmentActivity fa
                                                        , @NonNull Class<T> clazz
                                                        , @NonNull String message)
    {
        // A message-only dialog is made cancelable because with no buttons and no ViewSetter
        // onCreateDialog throws for a non-cancelable one; clazz must offer a no-argument
        // constructor that Class.newInstance can call.
        return internalShowDialog(fa,
                clazz,
                message,
                null,
                null,
                null,
                null,
                null,
                true);
    }

    /**
     * Отображение диалога с заголовком и сообщением
     * */
    @NonNull
    public static<T extends DialogFragmentExSupportV4> T showDialog(@NonNull  FragmentActivity fa
                                                        , @NonNull Class<T> clazz
                                                        , @NonNull String message
                                                        , @NonNull String title)
     {
         // Message and title, cancelable so the user can leave with back or by tapping outside.
         return internalShowDialog(fa,
                 clazz,
                 message,
                 title,
                 null,
                 null,
                 null,
                 null,
                 true);
     }

    /**
     * Отображение диалога с заданным свойством возможности отмены
     * */
    @NonNull
    public static<T extends DialogFragmentExSupportV4> T showDialog(@NonNull  FragmentActivity fa
                                                        , @NonNull Class<T> clazz
                                                        , @NonNull String message
                                                        , boolean isCancelable)
    {
        // Passing false leaves the dialog with no buttons, no ViewSetter and no way to close, so
        // onCreateDialog throws RuntimeException when the fragment builds its dialog; true gives
        // an ordinary cancelable message.
        return internalShowDialog(fa,
                clazz,
                message,
                null,
                null,
                null,
                null,
                null,
                isCancelable);
    }

    /**
     * Отображение диалога с заданным свойством возможности отмены
     * */
    @NonNull
    public static<T extends DialogFragmentExSupportV4> T showDialog(@NonNull FragmentActivity fa
                                                        , @NonNull Class<T> clazz
                                                        , @NonNull String message
                                                        , @NonNull String title
                                                        , boolean isCancelable)
    {
        // Same rule as the overload above: false is only valid if a subclass adds a way to close,
        // e.g. buttons in onBuilder.
        return internalShowDialog(fa,
                clazz,
                message,
                title,
                null,
                null,
                null,
                null,
                isCancelable);
    }

    /**
     * Отображение диалога с кнопками
     * */
    @NonNull
    public static<T extends DialogFragmentExSupportV4> T showDialog( @NonNull FragmentActivity fa
                                                                       , @NonNull Class<T> clazz
                                                                       , @NonNull String message
                                                                       , @NonNull String positiveButton
                                                                       , @NonNull String neutralButton
                                                                       , @NonNull String negativeButton)
    {
        // Dialogs with captions default to non-cancelable, so the user must pick a button; if all
        // three captions are empty none is stored and onCreateDialog throws for the resulting
        // uncloseable message dialog.
        return internalShowDialog(fa,
                clazz,
                message,
                null,
                null,
                positiveButton,
                neutralButton,
                negativeButton,
                false);
    }

    /**
     * Отображение диалога с заголовком и кнопками
     * */
    @NonNull
    public static<T extends DialogFragmentExSupportV4> T showDialog( @NonNull FragmentActivity fa
                                                                       , @NonNull Class<T> clazz
                                                                       , @NonNull String message
                                                                       , @NonNull String title
                                                                       , @NonNull String positiveButton
                                                                       , @NonNull String neutralButton
                                                                       , @NonNull String negativeButton)
    {
        // Same as the overload above with a title; the message goes in the third position and the
        // title in the fourth.
        return internalShowDialog(fa,
                clazz,
                message,
                title,
                null,
                positiveButton,
                neutralButton,
                negativeButton,
                false);
    }

    /**
     * Отображение диалога с заданным состоянием возможности отмены и кнопками
     * */
    public static<T extends DialogFragmentExSupportV4> T showDialog( @NonNull FragmentActivity fa
                                                        , @NonNull Class<T> clazz
                                                        , @NonNull String message
                                                        , @NonNull String positiveButton
                                                        , @NonNull String neutralButton
                                                        , @NonNull String negativeButton
                                                        , boolean isCancelable)
    {
        // Message and three captions with an explicit cancelable flag.
        return internalShowDialog(fa
                , clazz
                , message
                , null
                , null
                , positiveButton
                , neutralButton
                , negativeButton
                , isCancelable);
    }

    /**
     * Отображение диалога с заданным состоянием возможности отмены, заголовком и кнопками
     * */
    public static<T extends DialogFragmentExSupportV4> T showDialog( @NonNull FragmentActivity fa
                                                                       , @NonNull Class<T> clazz
                                                                       , @NonNull String message
                                                                       , @NonNull String title
                                                                       , @NonNull String positiveButton
                                                                       , @NonNull String neutralButton
                                                                       , @NonNull String negativeButton
                                                                       , boolean isCancelable)
    {
        // Title, message, three captions and the cancelable flag; the ViewSetter is null, so the
        // message is the body.
        return internalShowDialog(fa
                , clazz
                , message
                , title
                , null
                , positiveButton
                , neutralButton
                , negativeButton
                , isCancelable);
    }

    /**
     * Отображение диалога с заданным состоянием возможности отмены, заголовком и кнопками
     * */
    public static<T extends DialogFragmentExSupportV4> T showDialog( @NonNull FragmentActivity fa
                                                                       , @NonNull Class<T> clazz
                                                                       , @NonNull String message
                                                                       , @NonNull String title
                                                                       , @NonNull String positiveButton
                                                                       , @NonNull String neutralButton
                                                                       , @NonNull String negativeButton
                                                                       , boolean isCancelable
                                                                       , boolean isFullScreen)
    {
        // Full-featured message variant: title, three captions, cancelable and full-screen flags.
        return internalShowDialog(fa
                , clazz
                , message
                , title
                , null
                , positiveButton
                , neutralButton
                , negativeButton
                , isCancelable
                , isFullScreen);
    }

    /**
     * Отображение диалога с сообщением, заголовком и нейтральной кнопкой
     * */
    public static<T extends DialogFragmentExSupportV4> T showDialog( @NonNull FragmentActivity fa
                                                                       , @NonNull Class<T> clazz
                                                                       , @NonNull String message
                                                                       , @NonNull String title
                                                                       , @NonNull String neutralButton)
    {
        // The third String is the neutral caption and becomes the only button; positive and
        // negative are passed as null.
        return internalShowDialog(fa,
                clazz,
                message,
                title,
                null,
                null,
                neutralButton,
                null,
                false);
    }

    /**
     * Отображение диалога с кнопками
     * */
    public static<T extends DialogFragmentExSupportV4> T showDialog( @NonNull FragmentActivity fa
                                                        , @NonNull Class<T> clazz
                                                        , @NonNull String message
                                                        , String [] buttons
                                                        , boolean isFullScreen)
    {
        // A null or empty array becomes a cancelable plain message dialog, so it can still be
        // closed; once one or more captions are given, the dialog becomes non-cancelable.
        if(buttons == null)
            return internalShowDialog(fa,
                    clazz,
                    message,
                    null,
                    null,
                    null,
                    null,
                    null,
                    true,
                    isFullScreen);

        switch (buttons.length)
        {
            case 0:
                return internalShowDialog(fa,
                        clazz,
                        message,
                        null,
                        null,
                        null,
                        null,
                        null,
                        true,
                        isFullScreen);

            // One caption: a lone neutral button, non-cancelable.
            case 1:
                return internalShowDialog(fa,
                        clazz,
                        message,
                        null,
                        null,
                        null,
                        buttons[0],
                        null,
                        false,
                        isFullScreen);

            // Two captions: positive and negative, with the neutral slot left empty.
            case 2:
                return internalShowDialog(fa,
                        clazz,
                        message,
                        null,
                        null,
                        buttons[0],
                        null,
                        buttons[1],
                        false,
                        isFullScreen);

            // Three or more: positive, neutral, negative in array order; anything after index 2 is
            // dropped.
            default:
                return internalShowDialog(fa,
                        clazz,
                        message,
                        null,
                        null,
                        buttons[0],
                        buttons[1],
                        buttons[2],
                        false,
                        isFullScreen);
        }
    }

    /**
     * Отображение диалога с заголовком и кнопками
     * */
    public static<T extends DialogFragmentExSupportV4> T showDialog( @NonNull FragmentActivity fa
                                                                       , @NonNull Class<T> clazz
                                                                       , @NonNull String message
                                                                       , @NonNull String title
                                                                       , String [] buttons)
    {
        // The array is dereferenced without a null check, so a null array throws a
        // NullPointerException. With zero buttons the dialog is cancelable, as onCreateDialog
        // requires when no ViewSetter is given.
        switch (buttons.length)
        {
            case 0:
                return internalShowDialog(fa,
                        clazz,
                        message,
                        title,
                        null,
                        null,
                        null,
                        null,
                        true);

            // A single caption again becomes the neutral button, and the dialog stays until it is
            // pressed.
            case 1:
                return internalShowDialog(fa,
                        clazz,
                        message,
                        title,
                        null,
                        null,
                        buttons[0],
                        null,
                        false);

            case 2:
                return internalShowDialog(fa,
                        clazz,
                        message,
                        title,
                        null,
                        buttons[0],
                        null,
                        buttons[1],
                        false);

            default:
                return internalShowDialog(fa,
                        clazz,
                        message,
                        title,
                        null,
                        buttons[0],
                        buttons[1],
                        buttons[2],
                        false);
        }
    }

    /**
     * Отображение диалога с заданным состоянием возможности отмены и кнопками
     * */
    public static<T extends DialogFragmentExSupportV4> T showDialog( @NonNull FragmentActivity fa
                                                                       , @NonNull Class<T> clazz
                                                                       , @NonNull String message
                                                                       , @NonNull String title
                                                                       , @NonNull String [] buttons
                                                                       , boolean isCancelable)
    {
        // Goes through the array-packing factory, so the captions form a selectable list; each tap
        // goes to the listener with the item index, or dismisses when there is none.
        return internalShowDialog(fa, clazz,
                message,
                title,
                null,
                buttons,
                isCancelable);
    }

    /**
     * Отображение диалога с заданным состоянием возможности отмены и кнопками
     * */
    public static<T extends DialogFragmentExSupportV4> T showDialog( @NonNull FragmentActivity fa
                                                                       , @NonNull Class<T> clazz
                                                                       , @NonNull String message
                                                                       , @NonNull String title
                                                                       , @NonNull String [] buttons
                                                                       , boolean isCancelable
                                                                       , boolean isFullScreen)
    {
        // List-of-items variant that also forwards the full-screen flag.
        return internalShowDialog(fa,
                clazz,
                message,
                title,
                null,
                buttons,
                isCancelable,
                isFullScreen);
    }

    /**
     * Отображение диалога с установками обработчика
     */
    public static<T extends DialogFragmentExSupportV4> T showDialog(@NonNull FragmentActivity fa
                                            , @NonNull Class<T> clazz
                                            , ViewSetter setter)
    {
        // With a ViewSetter and no buttons the dialog is non-cancelable, so the view or handler
        // must close it; onCreateDialog does not reject this case.
        return internalShowDialog(fa, clazz, null, null, setter, null, null, null, false);
    }

    /**
     * Отображение диалога с установками обработчика и заданным заголовком
     */
    public static<T extends DialogFragmentExSupportV4> T showDialog(@NonNull FragmentActivity fa
                                                        , @NonNull Class<T> clazz
                                                        , ViewSetter setter
                                                        , @NonNull String title)
    {
        // Adds a title to the ViewSetter dialog; still non-cancelable.
        return internalShowDialog(fa, clazz, null, title, setter, null, null, null, false);
    }

    /**
     * Отображение диалога с установками обработчика и заданным свойством
     * возможности отмены в независимости от переданной настройки handlerSetter
     */
    public static<T extends DialogFragmentExSupportV4> T showDialog(@NonNull FragmentActivity fa
                                                        , @NonNull Class<T> clazz
                                                        , ViewSetter setter
                                                        , boolean isCancelable)
    {
        // Lets the caller make the ViewSetter dialog cancelable, enabling back and tap-outside
        // closing.
        return internalShowDialog(fa, clazz, null, null, setter, null, null, null, isCancelable);
    }

    /**
     * Отображение диалога с установками обработчика, заданными заголовком и
     * свойством возможности отмены в независимости от переданной настройки handlerSetter
     */
    public static<T extends DialogFragmentExSupportV4> T showDialog(@NonNull FragmentActivity fa
                                                        , @NonNull Class<T> clazz
                                                        , ViewSetter setter
                                                        , @NonNull String title
                                                        , boolean isCancelable)
    {
        // Title plus explicit cancelable flag for a ViewSetter dialog of a custom class.
        return internalShowDialog(fa, clazz, null, title, setter, null, null, null, isCancelable);
    }

    /**
     * Отображение диалога с установками обработчика и кнопками
     */
    public static<T extends DialogFragmentExSupportV4> T showDialog(@NonNull FragmentActivity fa
                                                        , @NonNull Class<T> clazz
                                                        , ViewSetter setter
                                                        , @NonNull String positiveButton
                                                        , @NonNull String neutralButton
                                                        , @NonNull String negativeButton)
    {
        // ViewSetter content with up to three standard buttons below it; non-cancelable.
        return internalShowDialog(fa, clazz, null, null, setter, positiveButton, neutralButton, negativeButton, false);
    }

    /**
     * Отображение диалога с ViewSetter-ом и кнопками
     * */
    public static<T extends DialogFragmentExSupportV4> T showDialog( @NonNull FragmentActivity fa
                                                        , @NonNull Class<T> clazz
                                                        , ViewSetter setter
                                                        , String [] buttons
                                                        , boolean isFullScreen)
    {
        // A ViewSetter dialog stays non-cancelable whatever the array length, unlike the message
        // overloads, which become cancelable when no captions are given.
        if(buttons == null)
            return internalShowDialog(fa,
                    clazz,
                    null,
                    "",
                    setter,
                    null,
                    null,
                    null,
                    false,
                    isFullScreen);

        switch (buttons.length)
        {
            case 0:
                return internalShowDialog(fa,
                        clazz,
                        null,
                        "",
                        setter,
                        null,
                        null,
                        null,
                        false,
                        isFullScreen);

            // One caption becomes the neutral button under the custom view.
            case 1:
                return internalShowDialog( fa,
                        clazz,
                        null,
                        "",
                        setter, null,
                        buttons[0],
                        null,
                        false,
                        isFullScreen);

            // Two captions become positive and negative.
            case 2:
                return internalShowDialog(fa,
                        clazz,
                        null,
                        "",
                        setter,
                        buttons[0],
                        null,
                        buttons[1],
                        false,
                        isFullScreen);

            default:
                return internalShowDialog(fa,
                        clazz,
                        null,
                        "",
                        setter,
                        buttons[0],
                        buttons[1],
                        buttons[2],
                        false,
                        isFullScreen);
        }
    }

    /**
     * Отображение диалога с заголовком, ViewSetter-ом и кнопками
     * */
    public static<T extends DialogFragmentExSupportV4> T showDialog( @NonNull FragmentActivity fa
                                                                       , @NonNull Class<T> clazz
                                                                       , ViewSetter viewSetter
                                                                       , @NonNull String title
                                                                       , @NonNull String [] buttons)
    {
        // Same length mapping, with a title and without the full-screen flag.
        switch (buttons.length)
        {
            case 0:
                return internalShowDialog(fa,
                        clazz,
                        null,
                        title,
                        viewSetter,
                        null,
                        null,
                        null,
                        false);

            case 1:
                return internalShowDialog( fa,
                        clazz,
                        null,
                        title,
                        viewSetter,
                        null,
                        buttons[0],
                        null,
                        false);

            case 2:
                return internalShowDialog( fa,
                        clazz,
                        null,
                        title,
                        viewSetter,
                        buttons[0],
                        null,
                        buttons[1],
                        false);

            default:
                return internalShowDialog(fa, clazz,
                        null,
                        title,
                        viewSetter,
                        buttons[0],
                        buttons[1],
                        buttons[2],
                        false);
        }
    }

    /**
     * Отображение диалога с заголовком, ответным обработчиком и
     * кнопками
     * */
    public static<T extends DialogFragmentExSupportV4> T showDialog( @NonNull FragmentActivity fa
                                                                       , @NonNull Class<T> clazz
                                                                       , ViewSetter viewSetter
                                                                       , @NonNull String title
                                                                       , @NonNull String positiveButton
                                                                       , @NonNull String neutralButton
                                                                       , @NonNull String negativeButton)
    {
        // ViewSetter, title and three captions; empty captions are left out.
        return internalShowDialog(fa,
                clazz,
                null,
                title,
                viewSetter,
                positiveButton,
                neutralButton,
                negativeButton,
                false);
    }

    /**
     * Отображение диалога с ответным обработчиком и
     * кнопками
     * */
    public static<T extends DialogFragmentExSupportV4> T showDialog( @NonNull FragmentActivity fa
                                                                       , @NonNull Class<T> clazz
                                                                       , ViewSetter viewSetter
                                                                       , @NonNull String positiveButton
                                                                       , @NonNull String neutralButton
                                                                       , @NonNull String negativeButton
                                                                       , boolean isCancelable)
    {
        // ViewSetter, three captions and the cancelable flag, no title.
        return internalShowDialog(fa,
                clazz,
                null,
                null,
                viewSetter,
                positiveButton,
                neutralButton,
                negativeButton,
                isCancelable);
    }

    /**
     * Отображение диалога с заголовком, ответным обработчиком и
     * кнопками
     * */
    public static<T extends DialogFragmentExSupportV4> T showDialog( @NonNull FragmentActivity fa
                                                        , @NonNull Class<T> clazz
                                                        , ViewSetter viewSetter
                                                        , @NonNull String title
                                                        , @NonNull String positiveButton
                                                        , @NonNull String neutralButton
                                                        , @NonNull String negativeButton
                                                        , boolean isCancelable)
    {
        // ViewSetter, title, three captions and the cancelable flag.
        return internalShowDialog(fa,
                clazz,
                null,
                title,
                viewSetter,
                positiveButton,
                neutralButton,
                negativeButton,
                isCancelable);
    }

    /**
     * Отображение диалога с заголовком, ответным обработчиком и
     * кнопками
     * */
    public static<T extends DialogFragmentExSupportV4> T showDialog( @NonNull FragmentActivity fa
                                                                       , @NonNull Class<T> clazz
                                                                       , ViewSetter viewSetter
                                                                       , @NonNull String title
                                                                       , @NonNull String positiveButton
                                                                       , @NonNull String neutralButton
                                                                       , @NonNull String negativeButton
                                                                       , boolean isCancelable
                                                                       , boolean isFullScreen)
    {
        // Full-featured ViewSetter variant that forwards the full-screen flag as well.
        return internalShowDialog(fa
                , clazz
                , null
                , title
                , viewSetter
                , positiveButton
                , neutralButton
                , negativeButton
                , isCancelable
                , isFullScreen);
    }

    /**
     * Отображение диалога с заданным состоянием возможности отмены и кнопками
     * */
    public static<T extends DialogFragmentExSupportV4> T showDialog( @NonNull FragmentActivity fa
                                            , @NonNull Class<T> clazz
                                            , ViewSetter viewSetter
                                            , @NonNull String title
                                            , @NonNull String [] buttons
                                            , boolean isCancelable)
    {
        // List-of-items variant with a ViewSetter: the captions are stored whole under BUTTONS.
        return internalShowDialog(fa, clazz,
                null,
                title,
                viewSetter,
                buttons,
                isCancelable);
    }

    /**
     * Отображение диалога с заданным состоянием возможности отмены и кнопками
     * */
    public static<T extends DialogFragmentExSupportV4> T showDialog( @NonNull FragmentActivity fa
                                            , @NonNull Class<T> clazz
                                            , ViewSetter viewSetter
                                            , @NonNull String title
                                            , @NonNull String [] buttons
                                            , boolean isCancelable
                                            , boolean isFullScreen)
    {
        // Same list variant plus the full-screen flag.
        return internalShowDialog(fa
                , clazz
                , null
                , title
                , viewSetter
                , buttons
                , isCancelable
                , isFullScreen);
    }

    /**
     * Отображение диалога
     * @param message Сообщение
     * @param title Заголовок
     * @param handlerSetter Настройки обработки
     */
    private static DialogFragmentExSupportV4 internalShowDialog(@NonNull FragmentActivity fa
                                                              , String message
                                                              , String title
                                                              , ViewSetter handlerSetter
                                                              , String positiveButton
                                                              , String neutralButton
                                                              , String negativeButton
                                                              , boolean isCancelable)
    {
        // Supplies false for the full-screen flag and otherwise passes everything through
        // unchanged.
        return internalShowDialog(fa
                , message
                , title
                , handlerSetter
                , positiveButton
                , neutralButton
                , negativeButton
                , isCancelable
                , false);
    }

    /**
     * Отображение диалога
     * @param message Сообщение
     * @param title Заголовок
     * @param handlerSetter Настройки обработки
     */
    private static DialogFragmentExSupportV4 internalShowDialog(@NonNull FragmentActivity fa
                                                                   , String message
                                                                   , String title
                                                                   , ViewSetter handlerSetter
                                                                   , String positiveButton
                                                                   , String neutralButton
                                                                   , String negativeButton
                                                                   , boolean isCancelable
                                                                   , boolean isFullScreen)
     {
        // mViewSetter is a plain field and is not stored in the arguments, so an instance with a
        // setter is retained across configuration changes. After the fragment is recreated from
        // saved state, it is null and the dialog falls back to the message path.
        DialogFragmentExSupportV4 dialog = new DialogFragmentExSupportV4();
        // Assigned directly on the instance before show, since a ViewSetter cannot be placed in
        // the arguments bundle.
        dialog.mViewSetter = handlerSetter;
        // Without a ViewSetter the fragment is not retained; it can be rebuilt from its arguments
        // alone.
        dialog.setRetainInstance(handlerSetter != null);

        // Only non-empty strings are stored, so for onCreateDialog a missing key and an empty
        // string mean the same thing.
        Bundle args = new Bundle();

        if(!StringExts.isNullOrEmpty(message))
            args.putString(MESSAGE, message);

        if(!StringExts.isNullOrEmpty(title))
            args.putString(TITLE, title);

        if(!StringExts.isNullOrEmpty(neutralButton))
            args.putString(NEUTRAL_BUTTON, neutralButton);

        if(!StringExts.isNullOrEmpty(negativeButton))
            args.putString(NEGATIVE_BUTTON, negativeButton);

        if(!StringExts.isNullOrEmpty(positiveButton))
            args.putString(POSITIVE_BUTTON, positiveButton);

        // The booleans are written unconditionally, so a dialog created here always has its
        // cancelable and full-screen choices in the arguments.
        args.putBoolean(CANCELABLE, isCancelable);
        args.putBoolean(FULL_SCREEN, isFullScreen);
        // Always true here, because the two booleans were just written; the arguments are
        // therefore always attached.
        if (!args.isEmpty())
            dialog.setArguments(args);

        // show commits a fragment transaction, and onCreateDialog and onStart run later, so errors
        // raised there, such as the uncloseable-dialog check, do not surface inside this call.
        dialog.show(fa.getSupportFragmentManager(), "DialogFragmentExSupportV4");

        return dialog;
    }

    /**
     * Отображение диалога с кастомным классом
     * @param message Сообщение
     * @param title Заголовок
     * @param handlerSetter Настройки обработки
     */
    private static<T extends DialogFragmentExSupportV4> T internalShowDialog(@NonNull FragmentActivity fa
                                                              , @NonNull Class<T> clazz
                                                              , String message
                                                              , String title
                                                              , ViewSetter handlerSetter
                                                              , String positiveButton
                                                              , String neutralButton
                                                              , String negativeButton
                                                              , boolean isCancelable)
    {
        // Supplies false for the full-screen flag for the custom-class variants.
        return internalShowDialog(fa
                , clazz
                , message
                , title
                , handlerSetter
                , positiveButton
                , neutralButton
                , negativeButton
                , isCancelable
                , false);
    }

    /**
     * Отображение диалога с кастомным классом
     * @param message Сообщение
     * @param title Заголовок
     * @param handlerSetter Настройки обработки
     */
    private static<T extends DialogFragmentExSupportV4> T internalShowDialog(@NonNull FragmentActivity fa
                                                                              , @NonNull Class<T> clazz
                                                                              , String message
                                                                              , String title
                                                                              , ViewSetter handlerSetter
                                                                              , String positiveButton
                                                                              , String neutralButton
                                                                              , String negativeButton
                                                                              , boolean isCancelable
                                                                              , boolean isFullScreen)
    {
        try {
            // A null class ends in RuntimeException("class is undefined"); that exception is not
            // in the catch list, so it propagates without being logged or wrapped.
            if(clazz != null)
            {
                // Class.newInstance needs an accessible no-argument constructor; otherwise
                // InstantiationException or IllegalAccessException is caught below, logged and
                // rethrown inside a RuntimeException.
                DialogFragmentExSupportV4 dialog = clazz.newInstance();
                dialog.mViewSetter = handlerSetter;
                dialog.setRetainInstance(handlerSetter != null);
                Bundle args = new Bundle();

                // Packing follows the same rules as the plain factory: non-empty strings only,
                // booleans always.
                if(!StringExts.isNullOrEmpty(message))
                    args.putString(MESSAGE, message);

                if(!StringExts.isNullOrEmpty(title))
                    args.putString(TITLE, title);

                if(!StringExts.isNullOrEmpty(neutralButton))
                    args.putString(NEUTRAL_BUTTON, neutralButton);

                if(!StringExts.isNullOrEmpty(negativeButton))
                    args.putString(NEGATIVE_BUTTON, negativeButton);

                if(!StringExts.isNullOrEmpty(positiveButton))
                    args.putString(POSITIVE_BUTTON, positiveButton);

                args.putBoolean(CANCELABLE, isCancelable);
                args.putBoolean(FULL_SCREEN, isFullScreen);

                if (!args.isEmpty())
                    dialog.setArguments(args);

                // The subclass's simple name is used as the fragment tag, so different subclasses
                // get different tags, while all directly created instances share
                // "DialogFragmentExSupportV4".
                dialog.show(fa.getSupportFragmentManager(), clazz.getSimpleName());
                // Unchecked cast; dialog was created from clazz, so it is already an instance of
                // T.
                return (T) dialog;
            }

            throw new RuntimeException("class is undefined");
        }
        catch (java.lang.InstantiationException | IllegalAccessException | ClassCastException e) {
            // Logs the cause before converting it into an unchecked exception, so callers need no
            // throws clause.
            VdgbLogger.e(TAG, "error: " + e.toString(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Отображение диалога
     *
     * @param message Сообщение
     * @param title   Заголовок
     * @param handlerSetter     Настройки обработки
     * @param buttons Кнопки
     */
    private static DialogFragmentExSupportV4 internalShowDialog(@NonNull FragmentActivity fa
                                                          , String message
                                                          , String title
                                                          , ViewSetter handlerSetter
                                                          , String [] buttons
                                                          , boolean isCancelable)
    {
        // Supplies false for the full-screen flag for the list-of-items factory.
        return internalShowDialog(fa, message, title, handlerSetter, buttons, isCancelable, false);
    }

    /**
     * Отображение диалога
     *
     * @param message Сообщение
     * @param title по умолчанию sDefaultTitle
     * @param handlerSetter     Настройки обработки
     * @param buttons Кнопки
     */
    private static DialogFragmentExSupportV4 internalShowDialog(@NonNull FragmentActivity fa
                                                          , String message
                                                          , String title
                                                          , ViewSetter handlerSetter
                                                          , String [] buttons
                                                          , boolean isCancelable
                                                          , boolean isFullScreen)
    {
        DialogFragmentExSupportV4 dialog = new DialogFragmentExSupportV4();
        dialog.mViewSetter = handlerSetter;
        dialog.setRetainInstance(handlerSetter != null);

        Bundle args = new Bundle();

        if(!StringExts.isNullOrEmpty(message))
            args.putString(MESSAGE, message);

        if(!StringExts.isNullOrEmpty(title))
            args.putString(TITLE, title);

        // The array is stored whole, so onCreateDialog shows it as a list. A non-null empty array
        // is stored too, and onCreateDialog then takes the list branch with no items, skipping the
        // check that rejects a dialog without a way to close.
        if(buttons != null)
            args.putStringArray(BUTTONS, buttons);

        args.putBoolean(CANCELABLE, isCancelable);
        args.putBoolean(FULL_SCREEN, isFullScreen);

        if (!args.isEmpty())
            dialog.setArguments(args);

        dialog.show(fa.getSupportFragmentManager(), "DialogFragmentExSupportV4");

        return dialog;
    }

    /**
     * Отображение диалога
     *
     * @param message Сообщение
     * @param title   Заголовок
     * @param handlerSetter     Настройки обработки
     * @param buttons Кнопки
     */
    private static<T extends DialogFragmentExSupportV4> T internalShowDialog(@NonNull FragmentActivity fa
                                                                      , @NonNull Class<T> clazz
                                                                      , String message
                                                                      , String title
                                                                      , ViewSetter handlerSetter
                                                                      , String [] buttons
                                                                      , boolean isCancelable)
    {
        // Supplies false for the full-screen flag for the custom-class list factory.
        return internalShowDialog(fa, clazz, message, title, handlerSetter, buttons, isCancelable, false);
    }

    /**
     * Отображение диалога
     *
     * @param message Сообщение
     * @param title по умолчанию sDefaultTitle
     * @param handlerSetter     Настройки обработки
     * @param buttons Кнопки
     */
    private static<T extends DialogFragmentExSupportV4> T internalShowDialog(@NonNull FragmentActivity fa
                                                                      , @NonNull Class<T> clazz
                                                                      , String message
                                                                      , String title
                                                                      , ViewSetter handlerSetter
                                                                      , String [] buttons
                                                                      , boolean isCancelable
                                                                      , boolean isFullScreen)
    {
        try {
            if(clazz != null)
            {
                // Same construction, packing and error handling as the custom-class caption
                // factory, except that the captions travel as one array.
                DialogFragmentExSupportV4 dialog = clazz.newInstance();
                dialog.mViewSetter = handlerSetter;
                dialog.setRetainInstance(handlerSetter != null);
                Bundle args = new Bundle();

                if(!StringExts.isNullOrEmpty(message))
                    args.putString(MESSAGE, message);

                if(!StringExts.isNullOrEmpty(title))
                    args.putString(TITLE, title);

                if(buttons != null)
                    args.putStringArray(BUTTONS, buttons);

                args.putBoolean(CANCELABLE, isCancelable);
                args.putBoolean(FULL_SCREEN, isFullScreen);

                if (!args.isEmpty())
                    dialog.setArguments(args);

                // Tagged with the subclass's simple name, as in the caption variant.
                dialog.show(fa.getSupportFragmentManager(), clazz.getSimpleName());
                return (T) dialog;
            }

            throw new RuntimeException("class is undefined");

        } catch (java.lang.InstantiationException | IllegalAccessException | ClassCastException e) {
            VdgbLogger.e(TAG, "error: " + e.toString(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Rebuilds the dialog from the arguments plus mViewSetter. Content is the ViewSetter's view if
     * present, otherwise the message unless a list was given; then title, cancelable and the
     * onBuilder hook are applied. Standard-button captions take precedence over a list, a list
     * over the plain path, and the plain path throws when nothing could close the dialog.
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // args is null only for an instance created outside the factories; then default message
        // and title are used and the dialog is cancelable.
        Bundle args = getArguments();
        // A message that is missing or empty falls back to sDefaultMessage, so a dialog without a
        // ViewSetter or list always shows some text.
        String source = getString(args, MESSAGE);

        source = StringExts.isNullOrEmpty(source) ? sDefaultMessage : source;

        String message = source;

        String title = getString(args, TITLE);
        // Empty titles are never stored, so title is either a non-empty caption or null here, and
        // null picks up sDefaultTitle.
        title = title == null? sDefaultTitle : title;

        String positiveButton = getString(args, POSITIVE_BUTTON);
        String neutralButton = getString(args, NEUTRAL_BUTTON);
        String negativeButton = getString(args, NEGATIVE_BUTTON);
        // Only the array factories store this key; the caption factories leave it absent, so
        // buttons is null for them.
        String[] buttons = args == null? null : args.getStringArray(BUTTONS);

        // No arguments means cancelable; with arguments but no CANCELABLE key, getBoolean gives
        // false.
        boolean isCancelable = args == null || args.getBoolean(CANCELABLE);
        // Kept in a field because onStart, not this method, resizes the window.
        mIsFullScreen = args != null && args.getBoolean(FULL_SCREEN, false);
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

        View view = null;
        if (mViewSetter != null)
        {
            // The fragment is passed in so the content can act on it, for example to dismiss it.
            view = mViewSetter.createContent(this);

            if (view == null)
                throw new NullPointerException("view is undefined after call method 'createContent' of interface 'ViewSetter'");

            // The message is not set on this path, so the ViewSetter's view is the whole body.
            adb = adb.setView(view);
        }
        else if (buttons == null)
        {
            // With sIsHtml set, the message is parsed as HTML, so a literal "<" or "&" in plain
            // text is read as markup. With sIsHtml cleared, the raw text is shown. A list of
            // buttons takes the message's place.
            adb.setMessage(sIsHtml ? Html.fromHtml(message) : source );
        }

        // With the default empty sDefaultTitle and no title argument the dialog is left untitled.
        if (!title.isEmpty())
            adb.setTitle(title);

        // Builder-level setting; it is applied again on the created Dialog below, together with
        // cancel on touch outside.
        adb.setCancelable(isCancelable);

        // Subclasses adjust the builder here, after content, title and cancelable are set but
        // before buttons or items are added; the returned builder is used from here on, so the
        // later button and item calls go to it.
        adb = onBuilder(adb);

        // Any non-empty caption selects this branch, which returns before the list branch, so a
        // list would not appear alongside standard buttons; the factories never store both.
        if(!StringExts.isNullOrEmpty(positiveButton)
        || !StringExts.isNullOrEmpty(neutralButton)
        || !StringExts.isNullOrEmpty(negativeButton))
        {
            if(!StringExts.isNullOrEmpty(positiveButton))
                adb = adb.setPositiveButton(positiveButton, (dialog, which) -> {
                    // With a listener the click is only forwarded, with which equal to
                    // BUTTON_POSITIVE; without one, the click just dismisses.
                    if (mListener != null)
                        mListener.onDialogClick(dialog, which);
                    else
                        dialog.dismiss();
                });

            if(!StringExts.isNullOrEmpty(neutralButton))
                adb = adb.setNeutralButton(neutralButton, (dialog, which) -> {
                    // Same forwarding for the neutral button, with which equal to BUTTON_NEUTRAL.
                    if (mListener != null)
                        mListener.onDialogClick(dialog, which);
                    else
                        dialog.dismiss();
                });

            if(!StringExts.isNullOrEmpty(negativeButton))
                adb = adb.setNegativeButton(negativeButton, (dialog, which) -> {
                   // Same forwarding for the negative button, with which equal to BUTTON_NEGATIVE.
                   if (mListener != null)
                        mListener.onDialogClick(dialog, which);
                   else
                        dialog.dismiss();
                });

            // handler runs after create so it receives the real Dialog; view is null when there is
            // no ViewSetter, but handler is then not called.
            Dialog dialog = adb.create();

            if (mViewSetter != null)
                mViewSetter.handler(view,dialog, mListener);

            // Both flags follow isCancelable, so a non-cancelable dialog ignores back as well as
            // taps outside the window.
            dialog.setCancelable(isCancelable);
            dialog.setCanceledOnTouchOutside(isCancelable);

            return dialog;
        }

        // Reached only when no caption is non-empty; the message was skipped earlier because
        // buttons is non-null, so the list takes its place.
        if(buttons != null)
        {
            // which is the position of the tapped caption in buttons, e.g. 0 for the first.
            adb = adb.setItems( buttons, (dialog, which) -> {
                if (mListener != null)
                    mListener.onDialogClick(dialog, which);
                else
                    dialog.dismiss();
            } );

            Dialog dialog = adb.create();

            if (mViewSetter != null)
                mViewSetter.handler(view,dialog, mListener);

            dialog.setCancelable(isCancelable);
            dialog.setCanceledOnTouchOutside(isCancelable);

            return dialog;
        }

        // Plain path: only the message or the ViewSetter's view, with no buttons or items.
        Dialog dialog = adb.create();

        if (mViewSetter != null)
            mViewSetter.handler(view,dialog, mListener);
        else if(!isCancelable)
        {
            // Without buttons, items or a ViewSetter, a non-cancelable dialog could not be closed
            // by the user, so creation fails; showDialog(fa, SomeDialog.class, "text", false) ends
            // here.
            throw new RuntimeException("The dialog box will never close");
        }

        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCancelable);

        return dialog;
    }

    /**
     * Applies the full-screen flag set in onCreateDialog. The current window attributes are copied
     * first so that only width and height change, and they are applied after super.onStart, where
     * DialogFragment shows the dialog.
     */
    @Override
    public void onStart() {
        Dialog dialog = getDialog();

        // getDialog is null when no dialog was created for this fragment, so there is no window to
        // resize.
        if (dialog == null) {
            //никаких действий не нужно
            super.onStart();
        }
        else if(mIsFullScreen
                && dialog.getWindow() != null
                &&  dialog.getWindow().getAttributes() != null)
        {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // copyFrom keeps the window's existing settings, such as gravity and flags, in the new
            // parameters.
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            super.onStart();
            dialog.getWindow().setAttributes(layoutParams);
        }
        else
            super.onStart();
    }

    /**
     * Only the host activity is checked, so a parent fragment implementing OnClickDialogListener
     * is not used. A retained fragment passes through here again after recreation, so the listener
     * follows the new activity.
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnClickDialogListener)
            mListener = (OnClickDialogListener) activity;
    }

    /**
     * Clearing the reference keeps a retained instance from holding a detached activity; until the
     * next attach, callbacks find no listener and button clicks fall back to dismissing.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    /**
     * The ViewSetter is told first, then the listener. super.onCancel runs in finally, so the
     * fragment's own cancel handling still happens if either callback throws, after which the
     * exception propagates. A cancel is normally followed by a dismiss, so onDismiss below usually
     * runs as well.
     */
    @Override
    public void onCancel(@NonNull DialogInterface di) {
        try {
            if(mViewSetter != null)
            {
                mViewSetter.onCancel(di);
            }

            if(mListener != null)
            {
                mListener.onDialogCancel(di);
            }
        }
        finally {
            super.onCancel(di);
        }
    }

    /**
     * Runs for every close, including button clicks and cancels, in the same order as onCancel;
     * super.onDismiss in finally lets DialogFragment complete its dismissal even if a callback
     * throws.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface di) {
        try {
            if(mViewSetter != null)
            {
                mViewSetter.onDismiss(di);
            }

            if(mListener != null)
            {
                mListener.onDialogDismiss(di);
            }
        }
        finally {
            super.onDismiss(di);
        }
    }

    /**
     * Null-safe lookup because the arguments may be absent; a missing key also yields null.
     */
    private String getString(Bundle bundle, String key)
    {
        return bundle == null? null : bundle.getString(key);
    }

    /**
     * Hook for subclasses, called once per onCreateDialog after content, title and cancelable are
     * set; it must return a non-null builder, which replaces the one passed in for the remaining
     * steps, and the default returns it unchanged.
     */
    @NonNull
    protected AlertDialog.Builder onBuilder(@NonNull AlertDialog.Builder builder)
    {
        return builder;
    }
}
