/*
 * Shows a message with one OK button that finishes the host activity, built on the AndroidX
 * DialogFragment and shown through the support fragment manager. newInstance puts the message into
 * the arguments bundle, onCreateDialog reads it back after any recreation, and the OK click goes
 * to onClick, which subclasses can override.
 */
package ru.tordarix.vdgb_ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class ErrorPermissionDialogSupportV4 extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    /**
     * message is not marked NonNull here, so a null is stored in the bundle as is.
     */
    public static ErrorPermissionDialogSupportV4 newInstance(String message) {
        ErrorPermissionDialogSupportV4 dialog = new ErrorPermissionDialogSupportV4();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_MESSAGE, message);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static void showDialog(@NonNull FragmentActivity activity, @NonNull String message) {
        ErrorPermissionDialogSupportV4.newInstance(message)
                .show(activity.getSupportFragmentManager(), "ErrorPermissionDialogSupportV4");
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // A missing bundle gives an empty message rather than failing.
        final String message = getArguments() == null ? "" : getArguments().getString(ARG_MESSAGE);
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onClick(activity))
                .create();
    }

    protected void onClick(Activity activity) {
        // If the fragment had no activity when the dialog was built, the captured value is null
        // and OK only closes the dialog.
        if (activity != null)
            activity.finish();
    }
}
