/*
 * Adapts post comments to CommentAdapter: comment_cnt is the reply total, is_heart equal to 1
 * shows as hearted, and a null count hides load more.
 */
package com.app.youzhuang.views.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.app.youzhuang.models.Comment

class CCommentAdapter(view: RecyclerView) : CommentAdapter<Comment>(view) {
    override fun idx(item: Comment) = item.comment_idx
    override fun replies(item: Comment) = item.comments
    override fun replyCount(item: Comment) = item.comment_cnt

    override fun display(view: View, item: Comment) =
        fill(view, item.mem_Nick, item.content, item.created_at, item.heart_cnt, item.is_heart == 1)
}
