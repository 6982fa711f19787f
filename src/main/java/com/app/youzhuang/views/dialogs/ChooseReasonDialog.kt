/*
 * Lists the report reasons from resources and passes the tapped reason's text to onChoose; the
 * dialog is built once, so show can repeat.
 */
package com.app.youzhuang.views.dialogs

import android.app.AlertDialog
import android.content.Context
import com.app.youzhuang.R

class ChooseReasonDialog(context: Context, onChoose: (String) -> Unit) {
    private val reasons = context.resources.getStringArray(R.array.report_reasons)
    private val dialog = AlertDialog.Builder(context).setItems(reasons) { _, which -> onChoose(reasons[which]) }.create()

    fun show() = dialog.show()
}
