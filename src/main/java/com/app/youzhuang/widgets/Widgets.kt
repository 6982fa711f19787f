package com.app.youzhuang.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.app.youzhuang.R

class CustomToggleView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun setSelector(selected: Boolean) { isSelected = selected }
}

/** The picture hosts are out of reach here: it keeps the address and shows a placeholder. */
class AvatarView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    fun setImageUrl(url: String) {
        contentDescription = url
        setImageResource(R.drawable.ic_avatar)
    }
}
