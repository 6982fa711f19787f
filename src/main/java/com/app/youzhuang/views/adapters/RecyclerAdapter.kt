/*
 * Base list adapter that installs itself: constructing one gives the view a linear layout manager
 * and sets this as its adapter. Subclasses only bind an item to its row; submit and removeItem
 * change the data and redraw the whole list.
 */
package com.app.youzhuang.views.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Shows [data] in [view], one [layout] an item. */
abstract class RecyclerAdapter<T>(view: RecyclerView, private val layout: Int, orientation: Int = RecyclerView.VERTICAL) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val data = ArrayList<T>()

    init {
        view.layoutManager = LinearLayoutManager(view.context, orientation, false)
        view.adapter = this
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bind(holder.itemView, data[position], position)

    abstract fun bind(view: View, item: T, position: Int)

    /**
     * Appends to what is shown rather than replacing it.
     */
    fun submit(list: List<T>) {
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun removeItem(position: Int) {
        data.removeAt(position)
        // A full redraw rebinds the later rows, so their listeners get the shifted positions.
        notifyDataSetChanged()
    }
}
