/*
 * Dialog fragment that shows a message about a runtime permission and, on OK, requests that
 * permission with the given request code. The request goes through the parent fragment when the
 * dialog is nested in one, and otherwise through the host activity, so the result reaches that
 * caller's permission callback. Cancel finishes the owning activity. The permission, request code
 * and message are kept in the arguments bundle, so they are restored with the fragment.
 */
package ru.tordarix.vdgb_ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ru.tordarix.vdgb_baseobjects.StringExts;

public class AppCompatConfirmPermissionDialog extends AppCompatDialogFragment {

    private static final String PERMISSION = "permission";
    private static final String REQUEST_PERMISSION = "request_permission";
    private static final String MESSAGE = "message";

    public static AppCompatConfirmPermissionDialog newInstance(@NonNull String permission, int requestCode, @NonNull String message) {
        AppCompatConfirmPermissionDialog dialog = new AppCompatConfirmPermissionDialog();

        Bundle arguments = new Bundle();
        arguments.putString(PERMISSION, permission);
        arguments.putInt(REQUEST_PERMISSION, requestCode);
        arguments.putString(MESSAGE, message);

        dialog.setArguments(arguments);

        return dialog;
    }

    public static void showDialog(@NonNull AppCompatActivity activity, @NonNull String permission, int requestCode, @NonNull String message) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        AppCompatConfirmPermissionDialog dialog = newInstance(permission, requestCode, message);
        // Both showDialog overloads use the same tag; this one only looks up the activity's
        // support fragment manager first.
        dialog.show(fragmentManager, "AppCompatConfirmPermissionDialog");
    }

    public static void showDialog(@NonNull FragmentManager fragmentManager, @NonNull String permission, int requestCode, @NonNull String message) {
        AppCompatConfirmPermissionDialog dialog = newInstance(permission, requestCode, message);
        dialog.show(fragmentManager, "AppCompatConfirmPermissionDialog");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // The parent fragment decides where the request goes. It is null when the dialog was shown
        // through an activity's own fragment manager.
        final Fragment targetFragment = getParentFragment();

        Bundle arguments = getArguments();
        final String permission = arguments == null ? "" : arguments.getString(PERMISSION);
        // A missing or empty permission throws while the dialog is being built, before any button
        // can be pressed.
        if (StringExts.isNullOrEmpty(permission))
            throw new IllegalArgumentException("permission is undefined");

        final int requestPermission = arguments == null ? 0 : arguments.getInt(REQUEST_PERMISSION);
        // Without an arguments bundle, a fixed default message is shown instead.
        String message = arguments == null ? "Требуется разрешение" : arguments.getString(MESSAGE);

        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (targetFragment == null) {
                        if (activity != null)
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestPermission);
                    } else {
                        targetFragment.requestPermissions(new String[]{permission}, requestPermission);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> onCancelClick(targetFragment))
                .create();
    }

    protected void onCancelClick(Fragment fragment) {
        // Finishes the activity of the fragment that would have made the request, and falls back
        // to this dialog's own activity when there is no such fragment.
        Activity activity = fragment != null ? fragment.getActivity() : getActivity();
        if (activity != null)
            activity.finish();
    }
}
