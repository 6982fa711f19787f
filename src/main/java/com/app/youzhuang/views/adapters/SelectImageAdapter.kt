/*
 * Horizontal strip of picked pictures given as URI strings, each with a clear button that reports
 * its position; submitList appends like submit.
 */
package com.app.youzhuang.views.adapters

import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.app.youzhuang.R
import kotlinx.android.synthetic.main.item_image.view.*

class SelectImageAdapter(view: RecyclerView) : RecyclerAdapter<String>(view, R.layout.item_image, RecyclerView.HORIZONTAL) {
    var onClearClickListener: (Int) -> Unit = {}

    fun submitList(list: List<String>) = submit(list)

    override fun bind(view: View, item: String, position: Int) {
        view.ivImage.setImageURI(Uri.parse(item))
        view.btClear.setOnClickListener { onClearClickListener(position) }
    }
}
