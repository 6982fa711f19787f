/*
 * Horizontal list of product names that reports a tapped row's position to one listener.
 */
package com.app.youzhuang.views.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.app.youzhuang.R
import com.app.youzhuang.models.Page
import com.app.youzhuang.models.Product
import kotlinx.android.synthetic.main.item_product.view.*

class AddProductAdapter(view: RecyclerView) : RecyclerAdapter<Product>(view, R.layout.item_product, RecyclerView.HORIZONTAL) {
    var isDetail = false
    private var onItemClick: (Int) -> Unit = {}

    fun setOnItemClickListener(listener: (Int) -> Unit) { onItemClick = listener }

    // The Page wraps this adapter's own list, so changes show in both.
    fun items() = Page(data)

    override fun bind(view: View, item: Product, position: Int) {
        view.tvName.text = item.name
        // The position is fixed at bind time.
        view.setOnClickListener { onItemClick(position) }
    }
}
