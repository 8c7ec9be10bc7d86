/*
 * Shows a dialog that can't be cancelled, with a text field whose text goes to an optional
 * callback when the OK view is tapped, while the cancel view just closes it.
 */
package com.elnoro.gpscamerafullgpsinfo.widgets

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.app.AppCompatDialogFragment

import com.elnoro.gpscamerafullgpsinfo.R

class ScreenshotNameDialog : AppCompatDialogFragment() {

    /**
     * Set by the caller before showing; when null, OK only closes the dialog and the typed text is
     * dropped.
     */
    var callback: ScreenshotNameCallback?=null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val alertbuilder = AlertDialog.Builder(activity)
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.dialog_screenshot_name, null)
        val editText: EditText = view.findViewById<EditText>(R.id.editText)
        val cancelBtn: ViewGroup = view.findViewById(R.id.cancelBtn)
        cancelBtn.setOnClickListener {
            dismiss()
        }
        val okBtn: ViewGroup = view.findViewById(R.id.okBtn)
        okBtn.setOnClickListener {
            // The field is read at tap time, so an empty field gives an empty string, never null.
            callback?.screenShotName(editText.text.toString())
            dismiss()
        }

        alertbuilder.setView(view).setCancelable(false)
        // The fragment applies its own flag to the dialog, so it is cleared here as well.
        isCancelable = false
        return alertbuilder.create()
    }

    interface ScreenshotNameCallback{
        fun screenShotName(name:String)
    }
}
