/*
 * Shows AlertDialog-based dialog fragments from an AppCompatActivity through many static
 * showDialog overloads, which differ only in which of message, title, custom view, buttons,
 * cancelable and full-screen values they pass. Every overload ends in one of four
 * internalShowDialog bodies. Each of these creates the fragment, either directly or reflectively
 * from a subclass, keeps the ViewSetter in a field, packs the strings and flags into the arguments
 * bundle and calls show. onCreateDialog later reads that bundle back, fills gaps from the shared
 * static defaults, and builds a custom view or message plus a list of items, no buttons, or up to
 * three buttons. Clicks go to the host activity when it implements OnClickDialogListener and
 * otherwise just dismiss; cancel and dismiss reach both the ViewSetter and that listener, and
 * onStart stretches the window when the full-screen flag is set.
 */
package ru.tordarix.vdgb_ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;

import ru.tordarix.vdgb_baseobjects.StringExts;
import ru.tordarix.vdgb_baseobjects.VdgbLogger;

/**
 * A DialogFragment whose look is described by its arguments bundle plus an optional in-memory
 * ViewSetter. Subclasses passed by Class to the showDialog overloads are created with newInstance,
 * so they need an accessible no-argument constructor.
 */
public class AppCompatDialogFragmentEx extends AppCompatDialogFragment {
    /**
     * Log tag used only when reflective creation of a subclass fails.
     */
    private static final String TAG = "AppCompatDlgFragmentEx";

    /**
     * Bundle keys written by internalShowDialog and read back in onCreateDialog, so both sides
     * must use these same constants. A text value is stored under its key only when it is neither
     * null nor empty.
     */
    private static final String MESSAGE = "message";
    private static final String TITLE = "title";
    /**
     * Holds a whole string array that onCreateDialog renders as a selectable list of items,
     * separate from the three single-button keys below.
     */
    private static final String BUTTONS = "buttons";
    private static final String POSITIVE_BUTTON = "positive_button";
    private static final String NEUTRAL_BUTTON = "neutral_button";
    private static final String NEGATIVE_BUTTON = "negative_button";
    /**
     * Both flags are always written by internalShowDialog, so a bundle built there is never empty.
     */
    private static final String CANCELABLE = "cancelable";
    private static final String FULL_SCREEN = "full_screen";

    /**
     * Static settings shared by every instance and read on each onCreateDialog, so changing one
     * also changes dialogs rebuilt later. When true, the message is passed through Html.fromHtml
     * before display.
     */
    public static boolean sIsHtml = true;
    /**
     * Title used when none was stored, and an empty value means no title row. It must not be null,
     * because onCreateDialog calls isEmpty on the resolved title.
     */
    public static String sDefaultTitle = "";
    /**
     * Shown for a plain message dialog whose message was null or empty when showDialog was called,
     * since such a message is never stored in the bundle.
     */
    public static String sDefaultMessage = "Установлена устаревшая версия приложения.";

    /**
     * Supplies custom content and reacts to the dialog's lifecycle. It is held only in a fragment
     * field and is never put in the arguments bundle.
     */
    public interface ViewSetter {
        /**
         * Called once per onCreateDialog with this fragment and must return a non-null view,
         * otherwise onCreateDialog throws NullPointerException. The view replaces the message
         * text.
         */
        View createContent(AppCompatDialogFragmentEx dialogFragmentEx);

        /**
         * Called after the AlertDialog is created and before the fragment shows it. It receives
         * the view from createContent, the dialog and the current listener, which is null when the
         * host does not implement OnClickDialogListener, so it can wire its own controls to close
         * the dialog.
         */
        void handler(View view, DialogInterface di, OnClickDialogListener listener);

        /**
         * Called from the fragment's onCancel before the listener's onDialogCancel; the default
         * does nothing.
         */
        default void onCancel(DialogInterface di){}

        default void onDismiss(DialogInterface di){}
    }

    /**
     * Implemented by the host activity and picked up in onAttach. In onDialogClick, which is the
     * item position (0, 1, ...) for a list, or DialogInterface.BUTTON_POSITIVE (-1),
     * BUTTON_NEGATIVE (-2) or BUTTON_NEUTRAL (-3) for a button, so its sign tells the two apart.
     */
    public interface OnClickDialogListener {
        void onDialogClick(DialogInterface di, int which);

        default void onDialogCancel(DialogInterface di) {}

        default void onDialogDismiss(DialogInterface di) {}
    }

    public interface HandlerSetter {
        void handler(View view, DialogInterface di, OnClickDialogListener listener);

        default void onCancel(DialogInterface di){}

        default void onDismiss(DialogInterface di){}
    }

    /**
     * Host activity acting as listener, set in onAttach and cleared in onDetach so a retained
     * instance does not keep the old activity. When it is null, every click simply dismisses the
     * dialog.
     */
    private OnClickDialogListener mListener;
    /**
     * Kept only in memory. A fragment that the framework rebuilds from saved state through the
     * empty constructor has this null, and onCreateDialog then falls back to the message text.
     */
    private ViewSetter mViewSetter;
    /**
     * Written in onCreateDialog from the bundle and read in onStart, which runs after the dialog
     * has been created.
     */
    private boolean mIsFullScreen;

    /**
     * Custom-view dialog with no stored title, so sDefaultTitle applies, and with no buttons and
     * not cancelable; the setter's handler must give the user a way to close it.
     */
    public static void showDialog(@NonNull AppCompatActivity activity, @NonNull ViewSetter setter){
        internalShowDialog(activity,null, null, setter, null, null, null, false);
    }

    public static void showDialog(@NonNull AppCompatActivity activity, @NonNull ViewSetter setter, @NonNull String title){
        internalShowDialog(activity,null, title, setter, null, null, null, false);
    }

    /**
     * With cancelable true, Back and a touch outside close the dialog, firing onCancel and then
     * onDismiss.
     */
    public static void showDialog(@NonNull AppCompatActivity activity, @NonNull ViewSetter setter, boolean cancelable){
        internalShowDialog(activity,null, null, setter, null, null, null, cancelable);
    }

    public static void showDialog(@NonNull AppCompatActivity activity, @NonNull ViewSetter setter, @NonNull String title, boolean cancelable){
        internalShowDialog(activity,null, title, setter, null, null, null, cancelable);
    }

    /**
     * An empty label is dropped like a null one, so passing "" for one of the three leaves that
     * button out.
     */
    public static void showDialog(@NonNull AppCompatActivity activity, @NonNull ViewSetter setter, @NonNull String positiveButton, @NonNull String neutralButton, @NonNull String negativeButton) {
        internalShowDialog(activity, null, null, setter, positiveButton, neutralButton, negativeButton, false);
    }

    /**
     * One-button dialog whose single button goes to the neutral slot, matching the one-element
     * case of the array overloads.
     */
    public static void showDialog(@NonNull AppCompatActivity activity, @NonNull ViewSetter setter, @NonNull String title, @NonNull String neutralButton){
        internalShowDialog(activity,null,title, setter, null,neutralButton,null, false);
    }

    /**
     * Maps the array to real buttons rather than a list, is never cancelable, and passes an empty
     * title, which is not stored, so sDefaultTitle is used.
     */
    public static void showDialog(@NonNull AppCompatActivity activity, @NonNull ViewSetter setter, String[] buttons, boolean isFullScreen){
        // one button goes to neutral, two to positive/negative, three or more to positive/neutral/negative
        if (buttons == null) {
            internalShowDialog(activity, null, "", setter, null, null, null, false, isFullScreen);
            return;
        }
        switch (buttons.length) {
            case 0:
                internalShowDialog(activity, null, "", setter, null, null, null, false, isFullScreen);
                break;
            case 1:
                // For example {"OK"} gives a neutral OK button, and clicking it reports which =
                // BUTTON_NEUTRAL (-3).
                internalShowDialog(activity, null, "", setter, null, buttons[0], null, false, isFullScreen);
                break;
            case 2:
                internalShowDialog(activity, null, "", setter, buttons[0], null, buttons[1], false, isFullScreen);
                break;
            default:
                // Entries past the third are ignored: {"Yes","Later","No","X"} gives positive Yes,
                // neutral Later and negative No.
                internalShowDialog(activity, null, "", setter, buttons[0], buttons[1], buttons[2], false, isFullScreen);
                break;
        }
    }

    /**
     * Same mapping as the overload above, but with a title and without a null check, so a null
     * array throws NullPointerException here. With no entries the dialog is still not cancelable
     * and closing is left to the setter.
     */
    public static void showDialog(@NonNull AppCompatActivity activity, @NonNull ViewSetter setter, @NonNull String title, @NonNull String[] buttons){
        switch (buttons.length) {
            case 0:
                internalShowDialog(activity, null, title, setter, null, null, null, false);
                break;
            case 1:
                internalShowDialog(activity, null, title, setter, null, buttons[0], null, false);
                break;
            case 2:
                internalShowDialog(activity, null, title, setter, buttons[0], null, buttons[1], false);
                break;
            default:
                internalShowDialog(activity, null, title, setter, buttons[0], buttons[1], buttons[2], false);
                break;
        }
    }

    /**
     * Passes all three labels straight through; any of them that is empty is left out.
     */
    public static void showDialog(@NonNull AppCompatActivity activity, @NonNull ViewSetter setter, @NonNull String title, @NonNull String positiveButton, @NonNull String neutralButton, @NonNull String negativeButton) {
        internalShowDialog(activity,null, title, setter, positiveButton, neutralButton, negativeButton, false);
    }

    public static void showDialog(@NonNull AppCompatActivity activity, @NonNull ViewSetter setter, @NonNull String positiveButton, @NonNull String neutralButton, @NonNull String negativeButton, boolean cancelable) {
        internalShowDialog(activity,null, null, setter, positiveButton, neutralButton, negativeButton, cancelable);
    }

    public static void showDialog(@NonNull AppCompatActivity activity, @NonNull ViewSetter setter, @NonNull String title, @NonNull String positiveButton, @NonNull String neutralButton, @NonNull String negativeButton, boolean cancelable) {
        internalShowDialog(activity,null, title, setter, positiveButton, neutralButton, negativeButton, cancelable);
    }

    public static void showDialog(@NonNull AppCompatActivity activity, @NonNull ViewSetter setter, @NonNull String title, @NonNull String positiveButton, @NonNull String neutralButton, @NonNull String negativeButton, boolean cancelable, boolean isFullScreen) {
        internalShowDialog(activity,null, title, setter, positiveButton, neutralButton, negativeButton, cancelable, isFullScreen);
    }

    /**
     * Unlike the array overloads without a cancelable flag, this one stores the whole array under
     * BUTTONS, and onCreateDialog shows it as a list of items under the custom view instead of as
     * buttons.
     */
    public static void showDialog(@NonNull AppCompatActivity activity, @NonNull ViewSetter setter, @NonNull String title, @NonNull String[] buttons, boolean cancelable){
        internalShowDialog(activity,null,title, setter, buttons, cancelable);
    }

    public static void showDialog(@NonNull AppCompatActivity activity, @NonNull ViewSetter setter, @NonNull String title, @NonNull String[] buttons, boolean cancelable, boolean isFullScreen){
        internalShowDialog(activity,null,title, setter, buttons, cancelable, isFullScreen);
    }

    /**
     * Message dialog of the given subclass with no buttons. It is made cancelable because
     * onCreateDialog rejects a dialog that has no setter, no buttons and no way to cancel.
     */
    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull String message) {
        internalShowDialog(activity, dialogFragmentExClass, message, null, null, null, null, null,true);
    }

    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull String message, @NonNull String title) {
        internalShowDialog(activity, dialogFragmentExClass, message, title,null, null,null, null,true);
    }

    /**
     * Passing false here leaves the dialog without buttons or setter, so onCreateDialog throws
     * "The dialog box will never close" when the fragment builds its dialog, after this call has
     * returned.
     */
    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull String message, boolean cancelable) {
        internalShowDialog(activity, dialogFragmentExClass, message, null, null,null, null, null, cancelable);
    }

    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull String message, @NonNull String title, boolean cancelable) {
        internalShowDialog(activity, dialogFragmentExClass, message, title, null,null, null, null, cancelable);
    }

    /**
     * No title is passed, so sDefaultTitle applies; the three labels fill the positive, neutral
     * and negative slots.
     */
    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull String message, @NonNull String positiveButton, @NonNull String neutralButton, @NonNull String negativeButton) {
        internalShowDialog(activity, dialogFragmentExClass, message, null, null, positiveButton,neutralButton, negativeButton,false);
    }

    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull String message, @NonNull String title, @NonNull String positiveButton, @NonNull String neutralButton, @NonNull String negativeButton) {
        internalShowDialog(activity, dialogFragmentExClass, message, title, null, positiveButton,neutralButton, negativeButton,false);
    }

    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull String message, @NonNull String positiveButton, @NonNull String neutralButton, @NonNull String negativeButton, boolean cancelable) {
        internalShowDialog(activity, dialogFragmentExClass, message, null, null, positiveButton,neutralButton, negativeButton, cancelable);
    }

    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull String message, @NonNull String title, @NonNull String neutralButton){
        // Only the neutral slot is filled, giving a single-button message dialog that is not
        // cancelable.
        internalShowDialog(activity, dialogFragmentExClass, message, title, null, null,neutralButton, null,false);
    }

    /**
     * A null or empty array gives a cancelable message dialog for the same reason as the
     * message-only overloads. One or more entries become buttons and make the dialog
     * non-cancelable, so the buttons are then the only way to close it.
     */
    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull String message, String[] buttons, boolean isFullScreen){
        if (buttons == null) {
            internalShowDialog(activity, dialogFragmentExClass, message, null, null, null, null, null, true, isFullScreen);
            return;
        }
        switch (buttons.length) {
            case 0:
                internalShowDialog(activity, dialogFragmentExClass, message, null, null, null, null, null, true, isFullScreen);
                break;
            case 1:
                internalShowDialog(activity, dialogFragmentExClass, message, null, null, null, buttons[0], null, false, isFullScreen);
                break;
            case 2:
                internalShowDialog(activity, dialogFragmentExClass, message, null, null, buttons[0], null, buttons[1], false, isFullScreen);
                break;
            default:
                internalShowDialog(activity, dialogFragmentExClass, message, null, null, buttons[0], buttons[1], buttons[2], false, isFullScreen);
                break;
        }
    }

    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull String message, @NonNull String title, @NonNull String[] buttons){
        // The array must not be null. None makes the dialog cancelable, one button becomes
        // neutral, two become positive/negative, three or more fill positive/neutral/negative, and
        // extra entries are ignored.
        switch (buttons.length) {
            case 0:
                internalShowDialog(activity, dialogFragmentExClass, message, title, null, null, null, null, true);
                break;
            case 1:
                internalShowDialog(activity, dialogFragmentExClass, message, title, null, null, buttons[0], null, false);
                break;
            case 2:
                internalShowDialog(activity, dialogFragmentExClass, message, title, null, buttons[0], null, buttons[1], false);
                break;
            default:
                internalShowDialog(activity, dialogFragmentExClass, message, title, null, buttons[0], buttons[1], buttons[2], false);
                break;
        }
    }

    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull String message, @NonNull String title, @NonNull String positiveButton, @NonNull String neutralButton, @NonNull String negativeButton, boolean cancelable) {
        internalShowDialog(activity, dialogFragmentExClass, message, title, null, positiveButton, neutralButton, negativeButton, cancelable);
    }

    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull String message, @NonNull String title, @NonNull String positiveButton, @NonNull String neutralButton, @NonNull String negativeButton, boolean cancelable, boolean isFullScreen) {
        internalShowDialog(activity, dialogFragmentExClass, message, title, null, positiveButton, neutralButton, negativeButton, cancelable, isFullScreen);
    }

    /**
     * The array becomes a list of items, which onCreateDialog shows in place of the message text,
     * so the message passed here is stored but not displayed.
     */
    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull String message, @NonNull String title, @NonNull String[] buttons, boolean cancelable){
        internalShowDialog(activity, dialogFragmentExClass, message, title, null, buttons, cancelable);
    }

    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull String message, @NonNull String title, @NonNull String[] buttons, boolean cancelable, boolean isFullScreen){
        internalShowDialog(activity, dialogFragmentExClass, message, title, null, buttons, cancelable, isFullScreen);
    }

    /**
     * Subclass counterparts of the ViewSetter overloads above. The subclass instance receives the
     * setter the same way a plain instance does and is retained across configuration changes.
     */
    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull ViewSetter setter){
        internalShowDialog(activity, dialogFragmentExClass, null,null,setter, null, null, null, false);
    }

    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull ViewSetter setter, @NonNull String title){
        internalShowDialog(activity, dialogFragmentExClass, null,title,setter, null, null, null, false);
    }

    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull ViewSetter setter, boolean cancelable){
        internalShowDialog(activity, dialogFragmentExClass, null,null,setter, null, null, null, cancelable);
    }

    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull ViewSetter setter, @NonNull String title, boolean cancelable){
        internalShowDialog(activity, dialogFragmentExClass, null,title,setter, null, null, null, cancelable);
    }

    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull ViewSetter setter, @NonNull String positiveButton, @NonNull String neutralButton, @NonNull String negativeButton){
        internalShowDialog(activity, dialogFragmentExClass, null, null, setter, positiveButton, neutralButton, negativeButton, false);
    }

    /**
     * The empty title is not stored, so sDefaultTitle applies. Unlike the message variant, zero
     * entries keep the dialog non-cancelable, which onCreateDialog accepts because a setter is
     * present.
     */
    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull ViewSetter setter, String[] buttons, boolean isFullScreen){
        if (buttons == null) {
            internalShowDialog(activity, dialogFragmentExClass, null, "", setter, null, null, null, false, isFullScreen);
            return;
        }
        switch (buttons.length) {
            case 0:
                internalShowDialog(activity, dialogFragmentExClass, null, "", setter, null, null, null, false, isFullScreen);
                break;
            case 1:
                internalShowDialog(activity, dialogFragmentExClass, null, "", setter, null, buttons[0], null, false, isFullScreen);
                break;
            case 2:
                internalShowDialog(activity, dialogFragmentExClass, null, "", setter, buttons[0], null, buttons[1], false, isFullScreen);
                break;
            default:
                internalShowDialog(activity, dialogFragmentExClass, null, "", setter, buttons[0], buttons[1], buttons[2], false, isFullScreen);
                break;
        }
    }

    /**
     * Same button mapping as the title-and-array ViewSetter overload without a class, here for a
     * subclass; a null array throws NullPointerException at the length check.
     */
    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull ViewSetter setter, @NonNull String title, @NonNull String[] buttons){
        switch (buttons.length) {
            case 0:
                internalShowDialog(activity, dialogFragmentExClass, null, title, setter, null, null, null, false);
                break;
            case 1:
                internalShowDialog(activity, dialogFragmentExClass, null, title, setter, null, buttons[0], null, false);
                break;
            case 2:
                internalShowDialog(activity, dialogFragmentExClass, null, title, setter, buttons[0], null, buttons[1], false);
                break;
            default:
                internalShowDialog(activity, dialogFragmentExClass, null, title, setter, buttons[0], buttons[1], buttons[2], false);
                break;
        }
    }

    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull ViewSetter setter, @NonNull String title, @NonNull String positiveButton, @NonNull String neutralButton, @NonNull String negativeButton){
        internalShowDialog(activity, dialogFragmentExClass, null, title, setter, positiveButton, neutralButton, negativeButton, false);
    }

    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull ViewSetter setter, @NonNull String positiveButton, @NonNull String neutralButton, @NonNull String negativeButton, boolean cancelable){
        internalShowDialog(activity, dialogFragmentExClass, null, null, setter, positiveButton, neutralButton, negativeButton, cancelable);
    }

    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull ViewSetter setter, @NonNull String title, @NonNull String positiveButton, @NonNull String neutralButton, @NonNull String negativeButton, boolean cancelable){
        internalShowDialog(activity, dialogFragmentExClass, null, title, setter, positiveButton, neutralButton, negativeButton, cancelable);
    }

    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull ViewSetter setter, @NonNull String title, @NonNull String positiveButton, @NonNull String neutralButton, @NonNull String negativeButton, boolean cancelable, boolean isFullScreen){
        internalShowDialog(activity, dialogFragmentExClass, null, title, setter, positiveButton, neutralButton, negativeButton, cancelable, isFullScreen);
    }

    /**
     * Stores the array as a list of items shown beneath the setter's view, with the given
     * cancelable flag.
     */
    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull ViewSetter setter, @NonNull String title, @NonNull String[] buttons, boolean cancelable){
        internalShowDialog(activity, dialogFragmentExClass, null, title, setter, buttons, cancelable);
    }

    public static <T extends AppCompatDialogFragmentEx> void showDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, @NonNull ViewSetter setter, @NonNull String title, @NonNull String[] buttons, boolean cancelable, boolean isFullScreen){
        internalShowDialog(activity, dialogFragmentExClass, null, title, setter, buttons, cancelable, isFullScreen);
    }

    /**
     * Full screen defaults to false for every caller that does not pass it.
     */
    private static void internalShowDialog(@NonNull AppCompatActivity activity, String message, String title, ViewSetter setter, String positiveButton, String neutralButton, String negativeButton, boolean cancelable) {
        internalShowDialog(activity, message, title, setter, positiveButton, neutralButton, negativeButton, cancelable, false);
    }

    private static void internalShowDialog(@NonNull AppCompatActivity activity, String message, String title, ViewSetter setter, String positiveButton, String neutralButton, String negativeButton, boolean cancelable, boolean isFullScreen) {
        // Always a plain instance; the subclass variants below use reflection instead.
        AppCompatDialogFragmentEx dialogFragmentEx = new AppCompatDialogFragmentEx();
        // The setter is held in a field on this instance, not in the arguments bundle, so an
        // instance with a setter is retained across configuration changes. Only the strings and
        // flags go into the bundle.
        dialogFragmentEx.mViewSetter = setter;
        dialogFragmentEx.setRetainInstance(setter != null);
        Bundle args = new Bundle();
        // Null and empty strings are both left out, so onCreateDialog treats them as absent: an
        // empty title becomes sDefaultTitle, and an empty label drops that button.
        if(!StringExts.isNullOrEmpty(message)) args.putString(MESSAGE, message);
        if(!StringExts.isNullOrEmpty(title)) args.putString(TITLE, title);
        if(!StringExts.isNullOrEmpty(neutralButton)) args.putString(NEUTRAL_BUTTON, neutralButton);
        if(!StringExts.isNullOrEmpty(negativeButton)) args.putString(NEGATIVE_BUTTON, negativeButton);
        if(!StringExts.isNullOrEmpty(positiveButton)) args.putString(POSITIVE_BUTTON, positiveButton);
        args.putBoolean(CANCELABLE, cancelable);
        args.putBoolean(FULL_SCREEN, isFullScreen);
        // Both booleans were put, so this check passes and setArguments runs for every dialog
        // created here.
        if(!args.isEmpty()) dialogFragmentEx.setArguments(args);
        // The fixed tag lets the FragmentManager find the dialog later. Nothing here looks for one
        // already showing, so two calls add two fragments.
        dialogFragmentEx.show(activity.getSupportFragmentManager(), "AppCompatDialogFragmentEx");
    }

    private static <T extends AppCompatDialogFragmentEx> void internalShowDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, String message, String title, ViewSetter setter, String positiveButton, String neutralButton, String negativeButton, boolean cancelable){
        internalShowDialog(activity, dialogFragmentExClass, message, title, setter, positiveButton, neutralButton, negativeButton, cancelable, false);
    }

    private static <T extends AppCompatDialogFragmentEx> void internalShowDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, String message, String title, ViewSetter setter, String positiveButton, String neutralButton, String negativeButton, boolean cancelable, boolean isFullScreen){
        try {
            // A null class throws this RuntimeException directly, because it is not among the
            // exception types caught below.
            if(dialogFragmentExClass == null) throw new RuntimeException("class is undefined");

            // Needs an accessible no-argument constructor. InstantiationException and
            // IllegalAccessException are logged and rethrown wrapped in a RuntimeException.
            AppCompatDialogFragmentEx dialogFragmentEx = dialogFragmentExClass.newInstance();
            dialogFragmentEx.mViewSetter = setter;
            dialogFragmentEx.setRetainInstance(setter != null);
            Bundle args = new Bundle();
            if(!StringExts.isNullOrEmpty(message)) args.putString(MESSAGE, message);
            if(!StringExts.isNullOrEmpty(title)) args.putString(TITLE, title);
            if(!StringExts.isNullOrEmpty(neutralButton)) args.putString(NEUTRAL_BUTTON, neutralButton);
            if(!StringExts.isNullOrEmpty(negativeButton)) args.putString(NEGATIVE_BUTTON, negativeButton);
            if(!StringExts.isNullOrEmpty(positiveButton)) args.putString(POSITIVE_BUTTON, positiveButton);
            args.putBoolean(CANCELABLE, cancelable);
            args.putBoolean(FULL_SCREEN, isFullScreen);
            if(!args.isEmpty()) dialogFragmentEx.setArguments(args);
            // Tagged with the subclass's simple name, so dialogs of different subclasses can be
            // looked up separately.
            dialogFragmentEx.show(activity.getSupportFragmentManager(), dialogFragmentExClass.getSimpleName());
        } catch (java.lang.InstantiationException | IllegalAccessException | ClassCastException e) {
            VdgbLogger.e(TAG, "error: " + e.toString(), e);
            throw new RuntimeException(e);
        }
    }

    private static void internalShowDialog(@NonNull AppCompatActivity activity, String message, String title, ViewSetter setter, String[] buttons, boolean cancelable){
        internalShowDialog(activity, message, title, setter, buttons, cancelable, false);
    }

    /**
     * Array variant. The array is stored whole and no single-button keys are written, so
     * onCreateDialog always takes its list branch when the array is non-null.
     */
    private static void internalShowDialog(@NonNull AppCompatActivity activity, String message, String title, ViewSetter setter, String[] buttons, boolean cancelable, boolean isFullScreen){
        AppCompatDialogFragmentEx dialogFragmentEx = new AppCompatDialogFragmentEx();
        dialogFragmentEx.mViewSetter = setter;
        dialogFragmentEx.setRetainInstance(setter != null);
        Bundle args = new Bundle();
        if(!StringExts.isNullOrEmpty(message)) args.putString(MESSAGE, message);
        if(!StringExts.isNullOrEmpty(title)) args.putString(TITLE, title);
        if(buttons != null) args.putStringArray(BUTTONS, buttons);
        args.putBoolean(CANCELABLE, cancelable);
        args.putBoolean(FULL_SCREEN, isFullScreen);
        if(!args.isEmpty()) dialogFragmentEx.setArguments(args);
        dialogFragmentEx.show(activity.getSupportFragmentManager(), "AppCompatDialogFragmentEx");
    }

    private static <T extends AppCompatDialogFragmentEx> void internalShowDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, String message, String title, ViewSetter setter, String[] buttons, boolean cancelable){
        internalShowDialog(activity, dialogFragmentExClass, message, title, setter, buttons, cancelable, false);
    }

    private static <T extends AppCompatDialogFragmentEx> void internalShowDialog(@NonNull AppCompatActivity activity, @NonNull Class<T> dialogFragmentExClass, String message, String title, ViewSetter setter, String[] buttons, boolean cancelable, boolean isFullScreen){
        try {
            if(dialogFragmentExClass == null) throw new RuntimeException("class is undefined");

            AppCompatDialogFragmentEx dialogFragmentEx = dialogFragmentExClass.newInstance();
            dialogFragmentEx.mViewSetter = setter;
            dialogFragmentEx.setRetainInstance(setter != null);
            Bundle args = new Bundle();
            if(!StringExts.isNullOrEmpty(message)) args.putString(MESSAGE, message);
            if(!StringExts.isNullOrEmpty(title)) args.putString(TITLE, title);
            // A null array is simply not stored, which leaves a dialog with neither list nor
            // buttons.
            if(buttons != null) args.putStringArray(BUTTONS, buttons);
            args.putBoolean(CANCELABLE, cancelable);
            args.putBoolean(FULL_SCREEN, isFullScreen);
            if(!args.isEmpty()) dialogFragmentEx.setArguments(args);
            dialogFragmentEx.show(activity.getSupportFragmentManager(), dialogFragmentExClass.getSimpleName());
        } catch (java.lang.InstantiationException | IllegalAccessException | ClassCastException e) {
            VdgbLogger.e(TAG, "error: " + e.toString(), e);
            throw new RuntimeException(e);
        }
    }

    public AppCompatDialogFragmentEx(){
        //required empty constructor
    }

    /**
     * Builds the dialog in a fixed order. It resolves strings and flags, sets the content (setter
     * view, otherwise the message unless there is a list) and the title, then ends in one of three
     * ways: a list of items, no buttons, or one to three buttons. In every ending the setter's
     * handler runs after create(), and the cancel flags are applied last.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String c_message = getString(args, MESSAGE);
        // A null or empty message falls back to sDefaultMessage. That text only matters when there
        // is no view setter or list, because a setter's view or the list replaces the message.
        if(StringExts.isNullOrEmpty(c_message)) {
            c_message = sDefaultMessage;
        }
        String title = getString(args,TITLE);
        if(title == null) title = sDefaultTitle;
        String postBtnStr = getString(args, POSITIVE_BUTTON);
        String neutBtnStr = getString(args, NEUTRAL_BUTTON);
        String negBtnStr = getString(args, NEGATIVE_BUTTON);
        String[] buttons = args == null ? null : args.getStringArray(BUTTONS);
        // With no bundle the dialog is cancelable and not full screen: cancelable is true when
        // args is null, and mIsFullScreen is true only when args exists and FULL_SCREEN is true.
        boolean cancelable = args == null || args.getBoolean(CANCELABLE);
        mIsFullScreen = !(args == null || !args.getBoolean(FULL_SCREEN));

        // requireContext throws IllegalStateException if the fragment is not attached when the
        // dialog is built.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        View view = null;
        if(mViewSetter != null) {
            // Receives this fragment, so the setter can read getArguments or the host activity
            // while building its view.
            view = mViewSetter.createContent(this);
            if(view == null) {
                throw new NullPointerException("view is undefined after call method 'createContent' of interface 'ViewSetter'");
            }
            // With a setter the message is never set, even if one was stored.
            builder = builder.setView(view);
        } else if (buttons == null) {
            // When sIsHtml is set, the message is parsed as HTML, so a literal '<' or '&' in plain
            // text needs escaping. A list of buttons takes the message's place.
            builder.setMessage(sIsHtml ? Html.fromHtml(c_message) : c_message);
        }

        // title is never null at this point, because an empty title is never stored; an empty
        // sDefaultTitle therefore means no title row.
        if(!title.isEmpty()) builder.setTitle(title);

        builder.setCancelable(cancelable);
        AlertDialog alertDialog;
        // The list or no-button endings are used only when all three labels are absent. Once any
        // label is present the array is not used.
        if(StringExts.isNullOrEmpty(postBtnStr) && StringExts.isNullOrEmpty(neutBtnStr) && StringExts.isNullOrEmpty(negBtnStr)) {
            if (buttons != null) {
                //build with a list of items
                builder.setItems(buttons, (di, index) -> {
                    if (mListener != null) mListener.onDialogClick(di, index);
                    else di.dismiss();
                });
                alertDialog = builder.create();
                // handler runs after create() so it can attach listeners to the real dialog, and
                // before the fragment shows it.
                if(mViewSetter!=null) mViewSetter.handler(view, alertDialog, mListener);
                alertDialog.setCancelable(cancelable);
                alertDialog.setCanceledOnTouchOutside(cancelable);
                return alertDialog;
            } else {
                alertDialog = builder.create();
                if (mViewSetter != null)
                    mViewSetter.handler(view, alertDialog, mListener);
                else if(!cancelable){
                    throw new RuntimeException("The dialog box will never close");
                }
                // Applied to the created dialog as well as the builder; a touch outside closes the
                // dialog only when cancelable is true.
                alertDialog.setCancelable(cancelable);
                alertDialog.setCanceledOnTouchOutside(cancelable);
                return alertDialog;
            }
        }
        // Each present label adds its button, and all three share the same rule: forward to the
        // listener if there is one, otherwise dismiss.
        if (!StringExts.isNullOrEmpty(postBtnStr))
            builder.setPositiveButton(postBtnStr, (di, index) -> {
                if (mListener != null) mListener.onDialogClick(di, index);
                else di.dismiss();
            });
        if (!StringExts.isNullOrEmpty(neutBtnStr))
            builder.setNeutralButton(neutBtnStr, (di, index) -> {
                if (mListener != null) mListener.onDialogClick(di, index);
                else di.dismiss();
            });
        if (!StringExts.isNullOrEmpty(negBtnStr))
            builder.setNegativeButton(negBtnStr, (di, index) -> {
                if (mListener != null) mListener.onDialogClick(di, index);
                else di.dismiss();
            });
        // With a setter, its view and the buttons appear together in the same dialog.
        alertDialog = builder.create();
        if (mViewSetter != null)
            mViewSetter.handler(view, alertDialog, mListener);
        alertDialog.setCancelable(cancelable);
        alertDialog.setCanceledOnTouchOutside(cancelable);
        return alertDialog;
    }

    /**
     * Expands the window only when mIsFullScreen is set and the window and its attributes exist.
     * Every early return still calls super.onStart, which Fragment requires.
     */
    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if(dialog == null){
            super.onStart();
            return;
        }
        if(!mIsFullScreen) {
            super.onStart();
            return;
        }
        if(dialog.getWindow() == null || dialog.getWindow().getAttributes() == null){
            super.onStart();
            return;
        }

        // The current attributes are copied first, so gravity, flags and other settings are kept
        // and only the size changes to MATCH_PARENT in both directions.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        // super.onStart shows the dialog; the new size is applied after it, so it takes effect on
        // the window that is now showing.
        super.onStart();

        dialog.getWindow().setAttributes(params);
    }

    /**
     * Runs on every attach, so a retained instance picks up the new activity after a configuration
     * change. A host that does not implement the interface leaves mListener null.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnClickDialogListener) {
            mListener = (OnClickDialogListener) context;
        }
    }

    @Override
    public void onDetach() {
        // Clearing the listener stops the fragment from calling into an activity it is no longer
        // attached to.
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        try {
            if (mViewSetter != null) {
                mViewSetter.onCancel(dialog);
            }

            if (mListener != null) {
                mListener.onDialogCancel(dialog);
            }
        }finally {
            super.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        try{
            if (mViewSetter != null) {
                mViewSetter.onDismiss(dialog);
            }

            if (mListener != null) {
                mListener.onDialogDismiss(dialog);
            }
        }finally {
            super.onDismiss(dialog);
        }
    }

    /**
     * A missing bundle and a missing key both give null, which the callers in onCreateDialog treat
     * as "not supplied".
     */
    private String getString(Bundle bundle, @NonNull String key){
        return bundle == null ? null : bundle.getString(key);
    }
}
