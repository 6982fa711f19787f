package com.app.youzhuang.views.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.app.youzhuang.models.ArticleComment
import kotlinx.android.synthetic.main.item_comment.view.*

class ACommentAdapter(view: RecyclerView) : CommentAdapter<ArticleComment>(view) {
    override fun idx(item: ArticleComment) = item.comment_idx
    override fun replies(item: ArticleComment) = item.comments
    override fun replyCount(item: ArticleComment) = item.subcomment_count

    override fun display(view: View, item: ArticleComment) {
        view.tvName.text = item.mem_Nick
        view.tvContent.text = item.content
        view.tvDate.text = item.add_time
        view.btHeart.text = "${item.thumbs_up_cnt}"
        view.btHeart.setSelector(item.is_thumbs_up == 1)
    }
}
