package com.app.youzhuang.views.dialogs

import android.app.AlertDialog
import android.content.Context
import com.app.youzhuang.R

/** Lists the reasons for a report; [onChoose] gets the one picked. */
class ChooseReasonDialog(context: Context, onChoose: (String) -> Unit) {
    private val reasons = context.resources.getStringArray(R.array.report_reasons)
    private val dialog = AlertDialog.Builder(context).setItems(reasons) { _, which -> onChoose(reasons[which]) }.create()

    fun show() = dialog.show()
}
