package com.app.youzhuang.views.dialogs

import android.app.Activity
import android.content.Context
import android.content.Intent

/** Opens the device's gallery; MainActivity hands the picture picked to appEvent.refreshImage. */
class PhotoPickerDialog(private val context: Context) {
    fun show() = (context as Activity).startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1)
}
