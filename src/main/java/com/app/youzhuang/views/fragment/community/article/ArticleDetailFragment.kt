/*
 * Shows one article, looked up by id, in a web view, with like and store-up toggles and a
 * two-level comment thread in which the user can post, reply to, like, delete or report comments.
 * Each user action writes a request value into an ArticleViewModel LiveData, and the matching
 * ...Success observer updates the cached article or the adapter items and then refreshes the
 * views. Results arrive later, so the clicked comment is saved in mPosition, mPositionChild and
 * mCommentID before the request goes out, and the success observers read those fields to find the
 * item to change. setListener registers callbacks on the adapter that initView creates, so it
 * relies on initView having run first.
 */
package com.app.youzhuang.views.fragment.community.article

import android.os.Bundle
import android.support.core.annotations.LayoutId
import android.support.core.extensions.argument
import android.support.core.extensions.observe
import android.support.core.extensions.showKeyboard
import android.support.core.extensions.toBundle
import android.support.core.functional.Navigable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.youzhuang.R
import com.app.youzhuang.annotations.ActionBarOptions
import com.app.youzhuang.annotations.MainBottomBarOption
import com.app.youzhuang.app.AppFragment
import com.app.youzhuang.extensions.animNavigate
import com.app.youzhuang.extensions.hide
import com.app.youzhuang.extensions.show
import com.app.youzhuang.models.Article
import com.app.youzhuang.models.ArticleComment
import com.app.youzhuang.viewmodels.ArticleViewModel
import com.app.youzhuang.views.adapters.ACommentAdapter
import com.app.youzhuang.views.dialogs.DeleteDialog
import com.app.youzhuang.views.fragment.community.ReportCommentFragment
import com.app.youzhuang.widgets.CustomToggleView
import com.just.agentweb.AgentWebView

@LayoutId(R.layout.fragment_article_detail)
@ActionBarOptions(visible = true, title = R.string.text_article_detail, visibleHome = false)
@MainBottomBarOption(visible = false)
class ArticleDetailFragment : AppFragment<ArticleViewModel>() {
    /**
     * Holds the top-level comments; each item keeps its loaded replies in its comments list, which
     * the observers edit in place.
     */
    private lateinit var mCommentAdapter: ACommentAdapter
    /**
     * Set from the last detail result; the thumbs-up and store-up observers dereference it with
     * !!, so they rely on the detail having arrived before any toggle result.
     */
    private var mArticle: Article? = null
    var mPosition: Int = 0//position cuả comment
    private var totalComment: Int = 0//total comment
    /**
     * Created lazily because it needs context, which exists only once the fragment is attached.
     */
    private val deleteDialog: DeleteDialog by lazy {
        DeleteDialog(
            context!!
        )
    }
    /**
     * -1 means a pending like or delete targets a top-level comment; the like and remove observers
     * set it back to -1 after handling a reply.
     */
    var mPositionChild: Int = -1//position cuả comment con
    /**
     * -1 means a new comment goes on the article itself; any other value is the parent comment id
     * for a reply, set by the reply click and cleared after saving or on back.
     */
    private var mCommentID: Int = -1//absComment_IDX
    /**
     * Read from the fragment arguments that show builds with id.toBundle().
     */
    private val mId: Int by argument()

    override fun initView() {
        super.initView()
        val rvComment = requireView().findViewById<RecyclerView>(R.id.rvComment)
        mCommentAdapter = ACommentAdapter(rvComment)
    }

    /**
     * Each new argument bundle reloads the article detail and the top-level comments from index 0;
     * a result whose last_comment_idx is 0 makes the list observer clear the adapter first.
     */
    override fun onNewArguments(args: Bundle) {
        super.onNewArguments(args)
        viewModel.articleDetail.value = mId
        viewModel.articleCommentMainList.value = mId to 0
    }


    override fun observeData() {
        super.observeData()
        viewModel.articleDetailSuccess.observe(this) {
            displayArticle(it!!.info!!)
        }
        // The result only says whether the like is now on (save_type), so the count is adjusted
        // locally instead of reloaded: 12 likes with save_type true becomes 13 and the toggle
        // turns selected. A null count is treated as 0.
        viewModel.articleSetThumbsUpSuccess.observe(this) {
            val vol = mArticle!!.art_thumbs_up_cnt ?: 0
            if (it!!.save_type) {
                mArticle!!.is_thumbs_up = 1
                mArticle!!.art_thumbs_up_cnt = vol + 1
            } else {
                mArticle!!.is_thumbs_up = 0
                mArticle!!.art_thumbs_up_cnt = vol - 1
            }
            requireView().findViewById<CustomToggleView>(R.id.btLike).setSelector(it.save_type)
            val tvLikeNumber = requireView().findViewById<TextView>(R.id.tvLikeNumber)
            tvLikeNumber.text = "${mArticle!!.art_thumbs_up_cnt}"
        }
        // Same local bookkeeping as the like result, applied to the store-up toggle and its
        // counter.
        viewModel.articleSetStoreUpSuccess.observe(this) {
            val vol = mArticle!!.art_store_up_cnt ?: 0
            if (it!!.save_type) {
                mArticle!!.is_store_up = 1
                mArticle!!.art_store_up_cnt = vol + 1
            } else {
                mArticle!!.is_store_up = 0
                mArticle!!.art_store_up_cnt = vol - 1
            }
            requireView().findViewById<CustomToggleView>(R.id.btAdd).setSelector(it.save_type)
            val tvAddNumber = requireView().findViewById<TextView>(R.id.tvAddNumber)
            tvAddNumber.text = "${mArticle!!.art_store_up_cnt}"
        }
        // A page with last_comment_idx 0 replaces the list and any other page is appended. The
        // "more" row stays visible while fewer items are loaded than the server total, e.g. 20 of
        // 35 keeps it shown and 35 of 35 hides it.
        viewModel.articleCommentMainListSuccess.observe(this) {
            if (it!!.last_comment_idx == 0) {
                mCommentAdapter.clear()
            }
            mCommentAdapter.submit(it.list!!, appCache.user!!.username)
            totalComment = it.total
            val tvTotalComment = requireView().findViewById<TextView>(R.id.tvTotalComment)
            tvTotalComment.text = String.format(
                getString(R.string.text_total_comment_format),
                totalComment
            )
            val isMorePost = mCommentAdapter.itemCount < it.total
            isMorePost.show(requireView().findViewById<LinearLayout>(R.id.layoutMore))

        }
        // Replies go to the parent at mPosition, which the load-more click or the reply click set.
        // A parent without a reply list starts with a new empty one; a result with
        // last_comment_idx 0 replaces the loaded replies, any other result appends, and
        // subcomment_count takes the server total.
        viewModel.articleCommentSubListSuccess.observe(this) {
            val commentChild =
                mCommentAdapter.items()[mPosition].comments ?: arrayListOf()
            if (it!!.last_comment_idx == 0)
                commentChild.clear()
            commentChild.addAll(it.list!!)
            mCommentAdapter.items()[mPosition].subcomment_count = it.total
            mCommentAdapter.items()[mPosition].comments = commentChild
            mCommentAdapter.notifyDataSetChanged()
        }

        // After a reply is posted, the code asks for the parent's replies after the last loaded
        // one, so only newer replies are appended; a top-level post reloads the first page from 0.
        // Either way, reply mode ends and the input is emptied.
        viewModel.articleSaveCommentSuccess.observe(this) {
            if (mCommentID != -1) {
                val commentList = mCommentAdapter.items()[mPosition].comments ?: arrayListOf()
                val last = if (commentList.size > 0) commentList[commentList.size - 1].comment_idx
                else 0
                viewModel.articleCommentSubList.value = Triple(mId, last, mCommentID)
            } else {
                viewModel.articleCommentMainList.value = mId to 0
            }
            mCommentID = -1
            requireView().findViewById<EditText>(R.id.etComment).setHint(R.string.text_reply)
            mCommentAdapter.notifyDataSetChanged()
            requireView().findViewById<EditText>(R.id.etComment).setText("")
        }
        // With mPositionChild at -1 the like targets the top-level comment at mPosition; otherwise
        // it targets the reply at mPositionChild under that comment. Counts change by one locally,
        // as for article likes.
        viewModel.articleLikeCommentSuccess.observe(this) {
            if (mPositionChild == -1) {
                val vol =
                    mCommentAdapter.items()[mPosition].thumbs_up_cnt
                if (it!!.save_type) {
                    mCommentAdapter.items()[mPosition].is_thumbs_up = 1
                    mCommentAdapter.items()[mPosition].thumbs_up_cnt = vol + 1
                } else {
                    mCommentAdapter.items()[mPosition].is_thumbs_up = 0
                    mCommentAdapter.items()[mPosition].thumbs_up_cnt = vol - 1
                }
            } else {
                val vol = mCommentAdapter.items()[mPosition].comments!![mPositionChild].thumbs_up_cnt
                if (it!!.save_type) {
                    mCommentAdapter.items()[mPosition].comments!![mPositionChild].is_thumbs_up = 1
                    mCommentAdapter.items()[mPosition].comments!![mPositionChild].thumbs_up_cnt = vol + 1
                } else {
                    mCommentAdapter.items()[mPosition].comments!![mPositionChild].is_thumbs_up = 0
                    mCommentAdapter.items()[mPosition].comments!![mPositionChild].thumbs_up_cnt = vol - 1
                }
                mPositionChild = -1
            }
            mCommentAdapter.notifyDataSetChanged()
        }

        // Deleting a top-level comment removes the adapter item and lowers the shown total by one.
        // Deleting a reply removes it from its parent's list and lowers subcomment_count, which
        // stays null when it was null.
        viewModel.articleRemoveCommentSuccess.observe(this) {
            if (mPositionChild == -1) {
                mCommentAdapter.removeItem(mPosition)
                totalComment -= 1
                val tvTotalComment = requireView().findViewById<TextView>(R.id.tvTotalComment)
                tvTotalComment.text = String.format(
                    getString(R.string.text_total_comment_format),
                    totalComment
                )
            } else {
                mCommentAdapter.items()[mPosition].subcomment_count = mCommentAdapter.items()[mPosition].subcomment_count?.minus(1)
                mCommentAdapter.items()[mPosition].comments!!.removeAt(mPositionChild)
                mPositionChild = -1
            }
            mCommentAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Listeners only store request values or switch the input row; the observers above apply the
     * results.
     */
    override fun setListener() {
        super.setListener()
        requireView().findViewById<CustomToggleView>(R.id.btLike).setOnClickListener {
            viewModel.articleSetThumbsUp.value = mId
        }
        requireView().findViewById<CustomToggleView>(R.id.btAdd).setOnClickListener {
            viewModel.articleSetStoreUp.value = mId
        }

        // The next page starts after the comment_idx of the last loaded top-level comment. The row
        // is shown only while the list observer finds that more comments remain.
        requireView().findViewById<LinearLayout>(R.id.layoutMore).setOnClickListener {
            viewModel.articleCommentMainList.value =
                mId to mCommentAdapter.items()[mCommentAdapter.itemCount - 1].comment_idx
        }

        // Loads the clicked comment's next replies after its last loaded reply, or from 0 when
        // none are loaded. The position is stored so the reply observer knows which parent to
        // update.
        mCommentAdapter.setOnLoadMoreClickListener { position, item ->
            mPosition = position
            val subList = item.comments ?: arrayListOf()
            val last = if (subList.isNotEmpty()) subList[subList.size - 1].comment_idx else 0
            viewModel.articleCommentSubList.value = Triple(mId, last, item.comment_idx)
        }

        // Enters reply mode: the parent's position and id are stored so the send action posts a
        // reply, the action row is swapped for the input, and the hint carries the parent's
        // nickname.
        mCommentAdapter.setOnReplyClickListener { position, item, _ ->
            mPosition = position
            mCommentID = mCommentAdapter.items()[position].comment_idx

            requireView().findViewById<LinearLayout>(R.id.layoutFunction).hide()
            requireView().findViewById<RelativeLayout>(R.id.layoutComment).show()
            requireView().findViewById<EditText>(R.id.etComment).setText("")
            requireView().findViewById<EditText>(R.id.etComment).hint =
                String.format(getString(R.string.text_reply_format), item.mem_Nick)
            requireView().findViewById<EditText>(R.id.etComment).requestFocus()
            requireView().findViewById<EditText>(R.id.etComment).showKeyboard(true)
        }

        // positionChild is -1 for a top-level comment; the like observer relies on that value to
        // pick its target.
        mCommentAdapter.setOnHeartClickListener { position, idx, positionChild ->
            mPosition = position
            mPositionChild = positionChild
            viewModel.articleLikeComment.value = mId to idx
        }

        // A comment whose nickname matches the current username gets the delete option, and any
        // other comment gets the report option. Positions are stored only when the delete is
        // confirmed, so a cancelled dialog leaves any pending target unchanged.
        mCommentAdapter.setOnMoreClickListener { position, item, positionChild ->
            if (appCache.user!!.username == item.mem_Nick) {
                deleteDialog.show(R.string.text_delete_a_comment) {
                    mPosition = position
                    mPositionChild = positionChild
                    viewModel.articleRemoveComment.value = mId to item.comment_idx
                }
            } else {
                deleteDialog.show(R.string.text_report_a_comment, R.string.text_report) {
                    //report comment
                    ReportCommentFragment.show(this, "articleComment" to item)
                }
            }
        }

        // The send key posts the text with mCommentID, which is -1 for a top-level comment. It
        // then fires IME_ACTION_DONE on the field and returns true to mark the action handled.
        requireView().findViewById<EditText>(R.id.etComment)
            .setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    viewModel.articleSaveComment.value =
                        Triple(
                            mId,
                            mCommentID,
                            requireView().findViewById<EditText>(R.id.etComment).text.toString()
                        )
                    requireView().findViewById<EditText>(R.id.etComment).onEditorAction(EditorInfo.IME_ACTION_DONE)
                    true
                } else {
                    false
                }
            }

        // Opens the input for a top-level comment; mCommentID is left unchanged.
        requireView().findViewById<TextView>(R.id.tvComment).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.layoutFunction).hide()
            requireView().findViewById<RelativeLayout>(R.id.layoutComment).show()
            requireView().findViewById<EditText>(R.id.etComment).requestFocus()
            requireView().findViewById<EditText>(R.id.etComment).showKeyboard(true)
        }
    }

    /**
     * Caches the article for the toggle observers, loads its page by art_No, fills the counters
     * with null treated as 0, and selects each toggle only when its flag equals 1.
     */
    private fun displayArticle(item: Article) {
        mArticle = item
        val webView = requireView().findViewById<AgentWebView>(R.id.webView)
        webView.loadUrl("https://api.articles.example/article/" + item.art_No)

        val tvTotalComment = requireView().findViewById<TextView>(R.id.tvTotalComment)
        tvTotalComment.text = String.format(getString(R.string.text_total_comment_format), item.art_comment_cnt ?: 0)

        val tvLikeNumber = requireView().findViewById<TextView>(R.id.tvLikeNumber)
        tvLikeNumber.text = "${item.art_thumbs_up_cnt ?: 0}"

        val tvAddNumber = requireView().findViewById<TextView>(R.id.tvAddNumber)
        tvAddNumber.text = "${item.art_store_up_cnt ?: 0}"

        requireView().findViewById<CustomToggleView>(R.id.btAdd).setSelector(item.is_store_up == 1)
        requireView().findViewById<CustomToggleView>(R.id.btLike)
            .setSelector(item.is_thumbs_up == 1)

    }

    /**
     * Back undoes one step at a time: first it leaves reply mode, then it hides the input and
     * restores the action row. Both of those cases return false without calling the base handler,
     * which runs only when neither applies.
     */
    override fun onBackPressed(): Boolean {
        return if (mCommentID != -1) {
            mCommentID = -1
            requireView().findViewById<EditText>(R.id.etComment).setHint(R.string.text_reply)
            false
        } else if (requireView().findViewById<RelativeLayout>(R.id.layoutComment).visibility == View.VISIBLE) {
            requireView().findViewById<RelativeLayout>(R.id.layoutComment).hide()
            requireView().findViewById<LinearLayout>(R.id.layoutFunction).show()
            false
        } else {
            return super.onBackPressed()
        }
    }

    companion object {
        /**
         * Navigates to this screen with the id as its argument bundle, which mId reads.
         */
        fun show(
            nav: Navigable,
            id: Int
        ) {
            nav.animNavigate(
                R.id.articleDetailFragment,
                id.toBundle()
            )
        }
    }
}
