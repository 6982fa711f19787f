package com.app.youzhuang.views.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.app.youzhuang.models.Comment
import kotlinx.android.synthetic.main.item_comment.view.*

class CCommentAdapter(view: RecyclerView) : CommentAdapter<Comment>(view) {
    override fun idx(item: Comment) = item.comment_idx
    override fun replies(item: Comment) = item.comments
    override fun replyCount(item: Comment) = item.comment_cnt

    override fun display(view: View, item: Comment) {
        view.tvName.text = item.mem_Nick
        view.tvContent.text = item.content
        view.tvDate.text = item.created_at
        view.btHeart.text = "${item.heart_cnt}"
        view.btHeart.setSelector(item.is_heart == 1)
    }
}
