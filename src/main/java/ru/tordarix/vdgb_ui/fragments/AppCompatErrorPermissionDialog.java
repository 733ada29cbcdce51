/*
 * Dialog fragment that shows a message taken from its arguments bundle, which lets it be restored
 * with the fragment. Its single OK button finishes the activity the dialog was built in.
 */
package ru.tordarix.vdgb_ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

public class AppCompatErrorPermissionDialog extends AppCompatDialogFragment {

    private static final String ARG_MESSAGE = "message";

    public static AppCompatErrorPermissionDialog newInstance(@NonNull String message) {
        AppCompatErrorPermissionDialog dialog = new AppCompatErrorPermissionDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    public static void showDialog(@NonNull AppCompatActivity activity, @NonNull String message) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        AppCompatErrorPermissionDialog dialog = newInstance(message);
        dialog.show(fragmentManager, "AppCompatErrorPermissionDialog");
    }

    public static void showDialog(@NonNull FragmentManager fragmentManager, @NonNull String message) {
        AppCompatErrorPermissionDialog dialog = newInstance(message);
        dialog.show(fragmentManager, "AppCompatErrorPermissionDialog");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity is captured when the dialog is built, so OK finishes the activity that was
        // attached at that moment.
        final Activity activity = getActivity();
        // Without an arguments bundle, the message is empty instead of causing a crash.
        final String message = getArguments() == null ? "" : getArguments().getString(ARG_MESSAGE);

        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onClick(activity))
                .create();
    }

    /**
     * Subclasses can override this to change what OK does; the default ignores a null activity.
     */
    protected void onClick(Activity activity) {
        if (activity != null)
            activity.finish();
    }
}
