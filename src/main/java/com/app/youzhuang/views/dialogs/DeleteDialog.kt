/*
 * Confirmation dialog: a message, a positive button labelled delete unless another label is given,
 * and cancel; only the positive button runs onConfirm.
 */
package com.app.youzhuang.views.dialogs

import android.app.AlertDialog
import android.content.Context
import com.app.youzhuang.R

class DeleteDialog(private val context: Context) {
    fun show(message: Int, button: Int = R.string.text_delete, onConfirm: () -> Unit) {
        AlertDialog.Builder(context).setMessage(message)
            .setPositiveButton(button) { _, _ -> onConfirm() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
