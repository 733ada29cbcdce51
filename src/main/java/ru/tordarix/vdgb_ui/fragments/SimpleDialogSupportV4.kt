/*
 * Shows a message dialog with one OK button, hosted in a support-library DialogFragment. The
 * companion factories put the message and the cancel flag into the fragment's arguments bundle,
 * and onCreateDialog reads them back when the dialog is built, so the values come back when the
 * fragment is recreated. Subclasses can be created from their class and are shown under their
 * simple class name as tag, while the base class uses a fixed tag.
 */
package ru.tordarix.vdgb_ui.fragments

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import ru.tordarix.vdgb_baseobjects.VdgbLogger

open class SimpleDialogSupportV4 : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without arguments the message is empty.
        val message = if (arguments != null) arguments!!.getString(ARG_MESSAGE) else ""
        // OK calls onClick only while the fragment is still attached to an activity.
        val b = AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok) { dialog, _ -> if (activity != null) onClick(dialog, activity!!) }.create()
        // Cancelability comes only from the arguments; a dialog created without arguments can't be
        // dismissed by back press or outside touch. The fragment's flag is set, as the fragment
        // applies it to the dialog later.
        isCancelable = if (arguments != null) arguments!!.getBoolean(ARG_CANCELABLE, false) else false
        // Outside-touch cancelling follows the same argument and the same false default as
        // isCancelable.
        b.setCanceledOnTouchOutside(if (arguments != null) arguments!!.getBoolean(ARG_CANCELABLE, false) else false)
        return b
    }


    /**
     * Runs when OK is pressed and closes the dialog.
     */
    protected fun onClick(dialog: DialogInterface, activity: Activity) {
        dialog.dismiss()
    }

    companion object {
        private val TAG = (SimpleDialogSupportV4::class.java).simpleName
        private val ARG_MESSAGE = "message"
        private val ARG_CANCELABLE = "cancelable"


        /**
         * Example: newInstance("Saved", true) gives a dialog that back press or an outside touch
         * can close, while false allows only OK.
         */
        fun newInstance(message: String, cancelable: Boolean): SimpleDialogSupportV4 {
            val f = SimpleDialogSupportV4()
            val args = Bundle()
            args.putString(ARG_MESSAGE, message)
            args.putBoolean(ARG_CANCELABLE, cancelable)
            f.arguments = args
            return f
        }

        /**
         * For Java callers this generates an overload without cancelable, which then defaults to
         * false.
         */
        @JvmOverloads
        fun showDialog(activity: FragmentActivity, message: String, cancelable: Boolean = false) {
            newInstance(message, cancelable).show(activity.supportFragmentManager, "SimpleDialogSupportV4")
        }

        @JvmOverloads
        fun showDialog(fragmentManager: FragmentManager, message: String, cancelable: Boolean = false) {
            newInstance(message, cancelable).show(fragmentManager, "SimpleDialogSupportV4")
        }

        /**
         * The class needs an accessible no-argument constructor. A null class throws at once.
         * Instantiation, access and cast failures are logged and rethrown wrapped in
         * RuntimeException.
         */
        fun <TErrorDialog : SimpleDialogSupportV4> newInstance(errorDialogClass: Class<TErrorDialog>?, message: String, cancelable: Boolean): TErrorDialog {
            if (errorDialogClass == null) {
                throw RuntimeException("class is undefined")
            } else {
                try {
                    val f = errorDialogClass.newInstance()
                    val args = Bundle()
                    args.putString(ARG_MESSAGE, message)
                    args.putBoolean(ARG_CANCELABLE, cancelable)
                    f!!.arguments = args
                    return f
                } catch (e: InstantiationException) {
                    VdgbLogger.e(TAG, "error: $e", e)
                    throw RuntimeException(e)
                } catch (e: IllegalAccessException) {
                    VdgbLogger.e(TAG, "error: $e", e)
                    throw RuntimeException(e)
                } catch (e: ClassCastException) {
                    VdgbLogger.e(TAG, "error: $e", e)
                    throw RuntimeException(e)
                }

            }
        }

        /**
         * The subclass's simple name is the tag, so each dialog class gets its own tag in the
         * fragment manager.
         */
        @JvmOverloads
        fun <TErrorDialog : SimpleDialogSupportV4> showDialog(errorDialogClass: Class<TErrorDialog>, activity: FragmentActivity, message: String, cancelable: Boolean = false) {
            newInstance(errorDialogClass, message, cancelable).show(activity.supportFragmentManager, errorDialogClass.simpleName)
        }

        @JvmOverloads
        fun <TErrorDialog : SimpleDialogSupportV4> showDialog(errorDialogClass: Class<TErrorDialog>, fragmentManager: FragmentManager, message: String, cancelable: Boolean = false) {
            newInstance(errorDialogClass, message, cancelable).show(fragmentManager, errorDialogClass.simpleName)
        }
    }
}
