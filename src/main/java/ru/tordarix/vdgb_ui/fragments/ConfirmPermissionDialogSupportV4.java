/*
 * Shows an explanation dialog for one permission using the AndroidX fragment classes and, on OK,
 * requests that permission with the caller's request code. newInstance stores permission, request
 * code and message in the arguments bundle, which onCreateDialog reads when building the
 * AlertDialog, so the values survive recreation. The request is sent through the parent fragment
 * if this dialog is nested, so that fragment receives the result, and otherwise through
 * ActivityCompat for the host activity. Cancel finishes the parent's or the host's activity.
 */
package ru.tordarix.vdgb_ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ru.tordarix.vdgb_baseobjects.StringExts;

public class ConfirmPermissionDialogSupportV4 extends DialogFragment {
    /**
     * newInstance and onCreateDialog share these keys, so both sides must keep them identical.
     */
    private static final String PERMISSION = "permission";
    private static final String REQUEST_PERMISSION = "request_permission";
    private static final String MESSAGE = "message";

    public static ConfirmPermissionDialogSupportV4 newInstance(@NonNull String permission, int requestPermission, @NonNull String message) {
        ConfirmPermissionDialogSupportV4 dialog = new ConfirmPermissionDialogSupportV4();
        Bundle args = new Bundle();
        args.putString(PERMISSION, permission);
        args.putInt(REQUEST_PERMISSION, requestPermission);
        args.putString(MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    public static void showDialog(@NonNull FragmentActivity activity, @NonNull String permission, int requestPermission, @NonNull String message) {
        ConfirmPermissionDialogSupportV4 dialog = ConfirmPermissionDialogSupportV4.newInstance(permission, requestPermission, message);
        // The tag is a fixed string, so a caller can find the shown dialog again in the support
        // fragment manager by this name.
        dialog.show(activity.getSupportFragmentManager(), "ConfirmPermissionDialogSupportV4");
    }

    public static void showDialog(@NonNull FragmentManager fragmentManager, @NonNull String permission, int requestPermission, @NonNull String message) {
        ConfirmPermissionDialogSupportV4 dialog = ConfirmPermissionDialogSupportV4.newInstance(permission, requestPermission, message);
        dialog.show(fragmentManager, "ConfirmPermissionDialogSupportV4");
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        final Fragment parent = getParentFragment();
        final Bundle args = getArguments();
        // A missing bundle becomes "", so the check below throws for no bundle as well as for an
        // absent or empty permission.
        final String permission = args == null ? "" : args.getString(PERMISSION);
        if (StringExts.isNullOrEmpty(permission))
            throw new IllegalArgumentException("permission is undefined");
        final int requestPermission = args == null ? 0 : args.getInt(REQUEST_PERMISSION);
        // The default text applies only without a bundle; a bundle lacking MESSAGE yields null.
        final String message = args == null ? "Требуется разрешение" : args.getString(MESSAGE);
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                    // ActivityCompat handles API levels below M itself, so no version check is
                    // needed on this path.
                    if (parent == null)
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestPermission);
                    else
                        parent.requestPermissions(new String[]{permission}, requestPermission);
                })
                .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> onCancelClick(parent))
                .create();
    }

    protected void onCancelClick(Fragment parent) {
        // Finishes the activity hosting the parent, or this dialog's own activity when not nested;
        // a null activity is skipped.
        final Activity activity = parent == null ? getActivity() : parent.getActivity();
        if (activity != null)
            activity.finish();
    }
}
