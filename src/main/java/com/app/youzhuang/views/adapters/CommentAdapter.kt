/*
 * Binds each comment row and inflates its loaded replies into the row's reply area, with a
 * load-more button while fewer replies are loaded than the total. Subclasses give the id, replies,
 * total and display for their comment type. Taps reach the screen through four listeners, and rows
 * whose nickname matches the stored username offer delete instead of report.
 */
package com.app.youzhuang.views.adapters

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.app.youzhuang.R
import com.app.youzhuang.extensions.show
import kotlinx.android.synthetic.main.item_comment.view.*

/**
 * Comments with their replies under them. Listeners get the comment's position and, for a reply,
 * its index among the comment's replies (-1 for the comment itself).
 */
abstract class CommentAdapter<T>(view: RecyclerView) : RecyclerAdapter<T>(view, R.layout.item_comment) {
    private var username = ""
    private var onLoadMore: (Int, T) -> Unit = { _, _ -> }
    private var onReply: (Int, T, Int) -> Unit = { _, _, _ -> }
    // The heart listener gets the comment's idx rather than the item.
    private var onHeart: (Int, Int, Int) -> Unit = { _, _, _ -> }
    private var onMore: (Int, T, Int) -> Unit = { _, _, _ -> }

    abstract fun idx(item: T): Int
    abstract fun replies(item: T): List<T>?
    abstract fun replyCount(item: T): Int?
    /** Shows the item's own text, date and hearts in [view], through [fill]. */
    abstract fun display(view: View, item: T)

    protected fun fill(view: View, nick: String, content: String, date: String, hearts: Int, hearted: Boolean) {
        view.tvName.text = nick
        view.tvContent.text = content
        view.tvDate.text = date
        view.btHeart.text = "$hearts"
        view.btHeart.setSelector(hearted)
    }

    fun setOnLoadMoreClickListener(listener: (Int, T) -> Unit) { onLoadMore = listener }
    fun setOnReplyClickListener(listener: (Int, T, Int) -> Unit) { onReply = listener }
    fun setOnHeartClickListener(listener: (Int, Int, Int) -> Unit) { onHeart = listener }
    fun setOnMoreClickListener(listener: (Int, T, Int) -> Unit) { onMore = listener }

    // The live backing list, not a copy.
    fun items(): List<T> = data

    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }

    // Appends; call clear first to replace the list.
    fun submit(list: List<T>, username: String) {
        this.username = username
        submit(list)
    }

    override fun bind(view: View, item: T, position: Int) {
        bindRow(view, item, position, -1)
        // Recycled rows still hold the previous item's replies, so they are removed first.
        view.layoutReplies.removeAllViews()
        replies(item)?.forEachIndexed { index, reply ->
            val row = LayoutInflater.from(view.context).inflate(R.layout.item_comment, view.layoutReplies, false)
            bindRow(row, reply, position, index)
            view.layoutReplies.addView(row)
        }
        ((replies(item)?.size ?: 0) < (replyCount(item) ?: 0)).show(view.btLoadMore)
        // Load more shows, e.g., with 2 of 5 replies loaded; with 5 of 5, or no total, it is
        // hidden.
        view.btLoadMore.setOnClickListener { onLoadMore(position, item) }
    }

    private fun bindRow(view: View, item: T, position: Int, child: Int) {
        display(view, item)
        // Reads the nickname that display just set, so display must run first.
        view.btMore.setText(if (view.tvName.text.toString() == username) R.string.text_delete else R.string.text_report)
        view.btReply.setOnClickListener { onReply(position, item, child) }
        view.btHeart.setOnClickListener { onHeart(position, idx(item), child) }
        view.btMore.setOnClickListener { onMore(position, item, child) }
    }
}
