/*
 * Adapts article comments to CommentAdapter: subcomment_count is the reply total, is_thumbs_up
 * equal to 1 shows as liked, and a null count hides load more.
 */
package com.app.youzhuang.views.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.app.youzhuang.models.ArticleComment

class ACommentAdapter(view: RecyclerView) : CommentAdapter<ArticleComment>(view) {
    override fun idx(item: ArticleComment) = item.comment_idx
    override fun replies(item: ArticleComment) = item.comments
    override fun replyCount(item: ArticleComment) = item.subcomment_count

    override fun display(view: View, item: ArticleComment) =
        fill(view, item.mem_Nick, item.content, item.add_time, item.thumbs_up_cnt, item.is_thumbs_up == 1)
}
