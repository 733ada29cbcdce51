/*
 * Shows a message with a single OK button that finishes the host activity, for when a needed
 * permission cannot be obtained. The message travels in the arguments bundle so the dialog can be
 * rebuilt after recreation, and onClick is the override point for what OK does.
 */
package ru.tordarix.vdgb_ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import androidx.annotation.NonNull;

public class ErrorPermissionDialog extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    public static ErrorPermissionDialog newInstance(@NonNull String message) {
        ErrorPermissionDialog dialog = new ErrorPermissionDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_MESSAGE, message);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static void showDialog(@NonNull Activity activity, @NonNull String message) {
        ErrorPermissionDialog.newInstance(message)
                .show(activity.getFragmentManager(), "ErrorPermissionDialog");
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // With no bundle the message is empty; a bundle without the key gives null.
        final String message = getArguments() == null ? "" : getArguments().getString(ARG_MESSAGE);
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onClick(activity))
                .create();
    }

    protected void onClick(Activity activity) {
        if (activity != null)
            activity.finish();
    }
}
