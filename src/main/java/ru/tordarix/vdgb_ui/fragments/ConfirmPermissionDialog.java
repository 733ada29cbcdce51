/*
 * Shows an explanation dialog before a runtime permission request and, on OK, asks for that one
 * permission with the caller's request code. The static helpers pack permission, request code and
 * message into the fragment arguments, and onCreateDialog reads them back when the dialog is
 * built, so the values survive the fragment being recreated. The request goes through the parent
 * fragment when this dialog is nested, so that fragment gets the result; otherwise it goes through
 * the host activity. Cancel finishes the relevant activity, and below Android M the OK button
 * calls the overridable onClick instead.
 */
package ru.tordarix.vdgb_ui.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import ru.tordarix.vdgb_baseobjects.StringExts;
import ru.tordarix.vdgb_baseobjects.VdgbLogger;

/**
 * getParentFragment on the framework Fragment class exists only from API 17, which matches this
 * annotation.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class ConfirmPermissionDialog extends DialogFragment {
    private static final String TAG = "ConfirmPermissionDialog";

    /**
     * newInstance writes these keys and onCreateDialog reads them, so renaming one side alone
     * loses the value.
     */
    private static final String PERMISSION = "permission";
    private static final String REQUEST_PERMISSION = "request_permission";
    private static final String MESSAGE = "message";

    /**
     * Values go into the arguments bundle, not fields, because the framework rebuilds a recreated
     * fragment with its no-arg constructor and restores only the arguments.
     */
    public static ConfirmPermissionDialog newInstance(@NonNull String permission, int requestPermission, @NonNull String message) {
        ConfirmPermissionDialog dialog = new ConfirmPermissionDialog();
        Bundle args = new Bundle();
        args.putString(PERMISSION, permission);
        args.putInt(REQUEST_PERMISSION, requestPermission);
        args.putString(MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    public static void showDialog(@NonNull Activity activity, @NonNull String permission, int requestPermission, @NonNull String message) {
        ConfirmPermissionDialog dialog = ConfirmPermissionDialog.newInstance(permission, requestPermission, message);
        dialog.show(activity.getFragmentManager(), TAG);
    }

    public static void showDialog(@NonNull FragmentManager fragmentManager, @NonNull String permission, int requestPermission, @NonNull String message) {
        ConfirmPermissionDialog dialog = ConfirmPermissionDialog.newInstance(permission, requestPermission, message);
        dialog.show(fragmentManager, TAG);
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        final Fragment parent = getParentFragment();
        final Bundle args = getArguments();
        // With no bundle, permission becomes "", so the check below throws both when the bundle is
        // missing and when it holds no usable permission.
        final String permission = args == null ? "" : args.getString(PERMISSION);
        if (StringExts.isNullOrEmpty(permission))
            throw new IllegalArgumentException("permission is undefined");
        final int requestPermission = args == null ? 0 : args.getInt(REQUEST_PERMISSION);
        // The fixed default text is used only when there is no bundle at all; a bundle without
        // MESSAGE gives null from getString.
        final String message = args == null ? "Требуется разрешение" : args.getString(MESSAGE);
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                    // Runtime requestPermissions exists only from M; earlier versions grant
                    // permissions at install time, so this branch hands the confirmation to
                    // onClick.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (parent == null)
                            activity.requestPermissions(new String[]{permission}, requestPermission);
                        else
                            parent.requestPermissions(new String[]{permission}, requestPermission);
                    } else
                        onClick(parent, permission, requestPermission);
                })
                .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> onCancelClick(parent))
                .create();
    }

    /**
     * Вызывается при подтверждении на версиях ниже M
     *
     * @param target           Fragment которая ждет допуск
     * @param permission       String разрешение
     * @param requestPermision int код запроса разрешения
     */
    protected void onClick(Fragment target, String permission, int requestPermision) {
        VdgbLogger.e(TAG, "method 'onClick' is not implemented");
    }

    protected void onCancelClick(Fragment target) {
        // Uses the parent fragment's activity when nested, otherwise this dialog's own; a null
        // activity, as after detaching, is skipped.
        final Activity activity = target == null ? getActivity() : target.getActivity();
        if (activity != null)
            activity.finish();
    }
}
