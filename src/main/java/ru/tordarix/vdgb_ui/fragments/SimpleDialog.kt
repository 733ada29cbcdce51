/*
 * Shows a message in an AlertDialog with a single OK button. The companion factories put the
 * message and cancelable flag into the fragment's arguments Bundle, and onCreateDialog reads them
 * back when the platform builds the dialog. Because of this, the values survive recreation of the
 * fragment. The generic factories build a given subclass by reflection with the same arguments and
 * show it tagged with that subclass's simple name, while the plain ones use the tag
 * "SimpleDialog". Pressing OK calls onClick only while the fragment is attached to an activity.
 */
package ru.tordarix.vdgb_ui.fragments

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.DialogInterface
import android.os.Bundle
import ru.tordarix.vdgb_baseobjects.VdgbLogger

@Deprecated("Class SimpleDialog is deprecated")
open class SimpleDialog: DialogFragment() {
    companion object {
        private val TAG = SimpleDialog::class.simpleName
        /**
         * These keys must match between the factories that write the Bundle and onCreateDialog,
         * which reads it.
         */
        private var ARG_MESSAGE = "message"
        private var ARG_CANCELABLE = "cancelable"

        /**
         * Arguments are set before show() so that onCreateDialog can read them, and the platform
         * restores them with the fragment.
         */
        fun newInstance(message: String, cancelable: Boolean): SimpleDialog {
            val dialog = SimpleDialog()

            val args = Bundle()
            args.putString(ARG_MESSAGE, message)
            args.putBoolean(ARG_CANCELABLE, cancelable)

            dialog.arguments = args
            return dialog
        }

        @JvmOverloads
        fun showDialog(activity: Activity,
                       message: String,
                       cancelable: Boolean = false) {
            val dialog = newInstance(message, cancelable)
            dialog.show(activity.fragmentManager, "SimpleDialog")
        }

        @JvmOverloads
        fun showDialog(fragmentManager: FragmentManager,
                       message: String,
                       cancelable: Boolean = false) {
            val dialog = newInstance(message, cancelable)
            dialog.show(fragmentManager, "SimpleDialog")
        }

        /**
         * A null class throws RuntimeException. Otherwise Class.newInstance calls the subclass's
         * no-argument constructor, so any subclass used here needs an accessible one.
         * Instantiation, access and cast failures are logged through VdgbLogger and rethrown
         * wrapped in RuntimeException.
         */
        fun <TErrorDialog: SimpleDialog> newInstance(errorDialogClass: Class<TErrorDialog>?, message: String, cancelable: Boolean): TErrorDialog {
            if(errorDialogClass == null) {
                throw RuntimeException("class is undefined")
            }
            try {
                val dialog = errorDialogClass.newInstance()
                val args = Bundle()
                args.putString(ARG_MESSAGE, message)
                args.putBoolean(ARG_CANCELABLE, cancelable)
                dialog.arguments = args

                return dialog
            } catch(e: InstantiationException) {
                VdgbLogger.e(TAG, "error: ${e.toString()}", e)
                throw RuntimeException(e)
            } catch(e: IllegalAccessException) {
                VdgbLogger.e(TAG, "error: ${e.toString()}", e)
                throw RuntimeException(e)
            } catch(e: ClassCastException) {
                VdgbLogger.e(TAG, "error: ${e.toString()}", e)
                throw RuntimeException(e)
            }
        }

        @JvmOverloads
        fun<TErrorDialog: SimpleDialog> showDialog(errorDialogClass: Class<TErrorDialog>,
                       activity: Activity,
                       message: String,
                       cancelable: Boolean = false) {
            val dialog = newInstance(errorDialogClass, message, cancelable)
            // Tagging with the subclass's simple name keeps dialogs of different subclasses under
            // different tags.
            dialog.show(activity.fragmentManager, errorDialogClass.simpleName)
        }

        @JvmOverloads
        fun<TErrorDialog: SimpleDialog> showDialog(errorDialogClass: Class<TErrorDialog>,
                      fragmentManager: FragmentManager,
                      message: String,
                      cancelable: Boolean = false) {
            val dialog = newInstance(errorDialogClass, message, cancelable)
            dialog.show(fragmentManager, errorDialogClass.simpleName)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no arguments the message is an empty string; without the key, getString can return
        // null.
        val message = if(arguments == null) "" else arguments.getString(ARG_MESSAGE)
        val dialog = AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        // getActivity() returns null once the fragment is detached, and then
                        // onClick is not called.
                        val activity = getActivity()
                        if(activity != null) {
                            this@SimpleDialog.onClick(dialog, activity)
                        }
                    }
                }).create()
        // Missing arguments or a missing flag leave the dialog non-cancelable, both by back press
        // and by touching outside. The fragment's flag is set, as the fragment applies it to the
        // dialog later.
        isCancelable = if(arguments == null) false else arguments.getBoolean(ARG_CANCELABLE, false)
        // Applies the same flag to touches outside the dialog, which isCancelable alone does not
        // set.
        dialog.setCanceledOnTouchOutside(if(arguments == null) false else arguments.getBoolean(ARG_CANCELABLE, false))
        return dialog
    }

    /**
     * Dismisses the dialog whose OK button was pressed.
     */
    protected fun onClick(dialog: DialogInterface, activity: Activity) {
        dialog.dismiss()
    }
}
