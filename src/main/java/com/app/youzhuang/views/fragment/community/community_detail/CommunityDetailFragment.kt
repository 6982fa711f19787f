/*
 * Shows one community post by id, with its photos, topics, linked products, like and collect
 * counts, an author follow button and a paged two-level comment list. Each user action writes a
 * request value into a ConcernViewModel input, and the matching success observer in observeData
 * updates the local Community copy, the two adapters and the views. Comment results depend on
 * position fields set by the adapter listeners just before a request and read when its result
 * arrives, with -1 meaning top-level or no reply target. initView must run before loadData, which
 * uses productAdapter, and display must run before the like or collect observers, which
 * dereference mCommunity.
 */
package com.app.youzhuang.views.fragment.community.community_detail

import android.support.core.annotations.LayoutId
import android.support.core.extensions.argument
import android.support.core.extensions.observe
import android.support.core.extensions.showKeyboard
import android.support.core.extensions.toBundle
import android.support.core.functional.Navigable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.app.youzhuang.R
import com.app.youzhuang.annotations.ActionBarOptions
import com.app.youzhuang.annotations.MainBottomBarOption
import com.app.youzhuang.app.AppFragment
import com.app.youzhuang.extensions.animNavigate
import com.app.youzhuang.extensions.hide
import com.app.youzhuang.extensions.navigateUp
import com.app.youzhuang.extensions.show
import com.app.youzhuang.models.Community
import com.app.youzhuang.viewmodels.ConcernViewModel
import com.app.youzhuang.views.activity.LoginActivity
import com.app.youzhuang.views.adapters.AddProductAdapter
import com.app.youzhuang.views.adapters.CCommentAdapter
import com.app.youzhuang.views.dialogs.DeleteDialog
import com.app.youzhuang.views.fragment.community.ReportCommentFragment
import com.app.youzhuang.views.fragment.community.SearchTopicFragment
import com.app.youzhuang.views.fragment.community.UserCommunityFragment
import com.app.youzhuang.views.fragment.product.ProductFragment
import com.app.youzhuang.views.pager.PhotoPager
import kotlinx.android.synthetic.main.fragment_community_detail.view.*

@LayoutId(R.layout.fragment_community_detail)
@MainBottomBarOption(visible = false)
@ActionBarOptions(visible = false)
class CommunityDetailFragment : AppFragment<ConcernViewModel>() {
    companion object {
        /**
         * Packs the post id with toBundle; mId reads it back through argument().
         */
        fun show(nav: Navigable, id: Int) {
            nav.animNavigate(R.id.communityDetailFragment, id.toBundle())
        }
    }

    private val mId: Int by argument()
    private val deleteDialog: DeleteDialog by lazy { DeleteDialog(context!!) }
    // Index in commentAdapter of the top-level comment that the next remove, heart or reply-list
    // result applies to.
    var mPosition: Int = 0
    // Index of a reply inside that comment's comments list, or -1 when the action targets the
    // top-level comment; the child branches of the remove and heart observers reset it to -1.
    var mPositionChild: Int = -1
    // comment_idx of the comment being replied to, or -1 for a new top-level comment; it is sent
    // as comment_idx on submit and decides which list commentSaveSuccess reloads.
    var mCommentID: Int = -1
    private var mCommunity: Community? = null
    // Mirrors the follow button; showButtonFollow writes it back on every follow result.
    private var isFollow: Boolean = false
    private var totalComment = 0
    // Next page of top-level comments to request; commentListSuccess increments it, and a page-1
    // result clears the adapter first.
    private var page = 1

    private lateinit var commentAdapter: CCommentAdapter
    private lateinit var productAdapter: AddProductAdapter
    override fun initView() {
        super.initView()
        commentAdapter = CCommentAdapter(requireView().rvComment)

        productAdapter = AddProductAdapter(requireView().rvProduct)
        productAdapter.isDetail = true
    }

    override fun loadData() {
        super.loadData()
        // Starts the product list empty so productDetailSuccess can append to items().data as each
        // product arrives.
        productAdapter.submit(arrayListOf())
        viewModel.communityDetail.value = mId
        // Pairs are page to id, so this asks for page 1 of this post's comments.
        viewModel.commentList.value = 1 to mId
    }

    override fun observeData() {
        super.observeData()
        viewModel.communityDetailSuccess.observe(this) { success ->
            if (!success!!.product_idxs.isNullOrEmpty()) {
                // Each product index gets its own productDetail request, so products appear in the
                // order their responses arrive.
                success.product_idxs?.forEach {
                    viewModel.productDetail.value = it
                }
            }
            display(success)
        }

        viewModel.followCheckSuccess.observe(this) {
            showButtonFollow(it!!.exists)
        }

        viewModel.followSaveSuccess.observe(this) {
            // Save and delete success both flip the cached flag: follow turns false into true,
            // unfollow turns true into false.
            isFollow = !isFollow
            showButtonFollow(isFollow)
        }

        viewModel.deleteFollowSuccess.observe(this) {
            isFollow = !isFollow
            showButtonFollow(isFollow)
        }

        viewModel.commentListSuccess.observe(this) { success ->
            if (page == 1) commentAdapter.clear()
            commentAdapter.submit(success!!.data!!, appCache.user?.username ?: "")

            totalComment = success.total
            requireView().tvTotalComment.text =
                String.format(getString(R.string.text_total_comment_format), totalComment)

            // After page 1 loads, page becomes 2 and layoutMore asks for page 2 next; the more row
            // stays visible while fewer items are shown than the server total, for example 20 of
            // 35.
            page++
            (commentAdapter.itemCount < success.total).show(requireView().layoutMore)
        }

        viewModel.commentRemoveSuccess.observe(this) {
            // -1 means a top-level comment was removed, so its row and the shown total drop by
            // one; otherwise only the reply is removed and the parent's comment_cnt goes down by
            // one.
            if (mPositionChild == -1) {
                commentAdapter.removeItem(mPosition)
                totalComment--
                requireView().tvTotalComment.text =
                    String.format(getString(R.string.text_total_comment_format), totalComment)
            } else {
                commentAdapter.items()[mPosition].comment_cnt =
                    commentAdapter.items()[mPosition].comment_cnt?.minus(1)
                commentAdapter.items()[mPosition].comments!!.removeAt(mPositionChild)
                mPositionChild = -1
            }
            commentAdapter.notifyDataSetChanged()
        }

        viewModel.commentHeartSaveSuccess.observe(this) {
            if (mPositionChild == -1) {
                // save_type true means a heart was added: is_heart becomes 1 and the count rises
                // by one, for example 4 to 5; false sets 0 and subtracts one.
                val cnt = commentAdapter.items()[mPosition].heart_cnt
                if (it!!.save_type) {
                    commentAdapter.items()[mPosition].is_heart = 1
                    commentAdapter.items()[mPosition].heart_cnt = cnt + 1
                } else {
                    commentAdapter.items()[mPosition].is_heart = 0
                    commentAdapter.items()[mPosition].heart_cnt = cnt - 1
                }
            } else {
                val cnt = commentAdapter.items()[mPosition].comments!![mPositionChild].heart_cnt
                if (it!!.save_type) {
                    commentAdapter.items()[mPosition].comments!![mPositionChild].is_heart = 1
                    commentAdapter.items()[mPosition].comments!![mPositionChild].heart_cnt = cnt + 1
                } else {
                    commentAdapter.items()[mPosition].comments!![mPositionChild].is_heart = 0
                    commentAdapter.items()[mPosition].comments!![mPositionChild].heart_cnt = cnt - 1
                }
                mPositionChild = -1
            }
            commentAdapter.notifyDataSetChanged()
        }

        viewModel.commentSubListSuccess.observe(this) {
            // Replies accumulate on the parent item, which keeps its own page counter; page 1
            // replaces the list rather than appending, and comment_cnt takes the server total.
            val itemsChild = commentAdapter.items()[mPosition].comments ?: arrayListOf()
            if (commentAdapter.items()[mPosition].page == 1) itemsChild.clear()
            itemsChild.addAll(it!!.list!!)
            commentAdapter.items()[mPosition].comment_cnt = it.total
            commentAdapter.items()[mPosition].comments = itemsChild
            commentAdapter.items()[mPosition].page++
            commentAdapter.notifyDataSetChanged()
            mCommentID = -1
        }

        viewModel.commentSaveSuccess.observe(this) {
            // After a reply the parent's replies are refetched from page 1; after a top-level
            // comment the whole list restarts at page 1.
            if (mCommentID != -1) {
                commentAdapter.items()[mPosition].page = 1
                viewModel.commentSubList.value = 1 to mCommentID
            } else {
                page = 1
                viewModel.commentList.value = 1 to mId
            }

            // Restores the default hint; mCommentID is cleared later, when the reply list result
            // arrives.
            requireView().etComment.setHint(R.string.text_reply)
            commentAdapter.notifyDataSetChanged()
            requireView().etComment.setText("")
        }

        viewModel.communityHeartSaveSuccess.observe(this) {
            // Counts are held as strings, and a null count is read as 0, so the first like on such
            // a post shows 1.
            val cnt = mCommunity!!.heart_cnt?.toInt() ?: 0
            if (it!!.save_type) {
                mCommunity!!.is_heart = true
                mCommunity!!.heart_cnt = (cnt + 1).toString()
            } else {
                mCommunity!!.is_heart = false
                mCommunity!!.heart_cnt = (cnt - 1).toString()
            }

            requireView().btLike.setSelector(it.save_type)
            requireView().tvLikeNumber.text = mCommunity!!.heart_cnt.toString()
        }

        viewModel.communityCollectionSaveSuccess.observe(this) {
            val cnt = mCommunity!!.collection_cnt?.toInt() ?: 0
            if (it!!.save_type) {
                mCommunity!!.is_store = true
                mCommunity!!.collection_cnt = (cnt + 1).toString()
            } else {
                mCommunity!!.is_store = false
                mCommunity!!.collection_cnt = (cnt - 1).toString()
            }

            requireView().btAdd.setSelector(it.save_type)
            requireView().tvAddNumber.text = mCommunity!!.collection_cnt.toString()
        }

        viewModel.communityRemoveSuccess.observe(this) {
            // Turns loading off and publishes the deleted id on appEvent.deleteCommunity before
            // leaving the screen.
            viewModel.loading.postValue(false)
            toast("Delete success")
            appEvent.deleteCommunity.value = mId
            navigateUp()
        }

        viewModel.productDetailSuccess.observe(this) {
            // Appends each product as it arrives; loadData's empty submit gives it a list to add
            // to.
            productAdapter.items().data.add(it!!)
            productAdapter.notifyDataSetChanged()
        }
    }

    override fun setListener() {
        super.setListener()
        requireView().btBack.setOnClickListener { navigateUp() }

        productAdapter.setOnItemClickListener { position ->
            ProductFragment.show(this, productAdapter.items().data[position].idx)
        }

        // When the logged-in username matches the comment's mem_Nick, the dialog offers deletion
        // and positions are stored only on confirm; otherwise it offers a report, which opens
        // ReportCommentFragment with the comment.
        commentAdapter.setOnMoreClickListener { position, item, itemPosition ->
            if (appCache.user?.username == item.mem_Nick) deleteDialog.show(R.string.text_delete_a_comment) {
                mPosition = position
                mPositionChild = itemPosition
                viewModel.commentRemove.value = item.comment_idx
            } else deleteDialog.show(
                R.string.text_report_a_comment,
                R.string.text_report
            ) { ReportCommentFragment.show(this, "comment" to item) }
        }

        // Requests the parent's next page of replies using that item's own page counter.
        commentAdapter.setOnLoadMoreClickListener { position, item ->
            mPosition = position
            viewModel.commentSubList.value = item.page to item.comment_idx
        }

        // Logged-in users get the input bar in place of the function buttons, with the parent set
        // as reply target, to_idx taken from the tapped item and a hint naming its author; others
        // go to login.
        commentAdapter.setOnReplyClickListener { position, item, _ ->
            if (appCache.user != null) {
                mPosition = position
                mCommentID = commentAdapter.items()[position].comment_idx
                viewModel.commentForm.to_idx = item.from_idx
                requireView().layoutFunction.hide()
                requireView().layoutComment.show()
                requireView().etComment.setText("")
                requireView().etComment.hint =
                    String.format(getString(R.string.text_reply_format), item.mem_Nick)
                requireView().etComment.requestFocus()
                requireView().etComment.showKeyboard(true)
            } else LoginActivity.showClose(this)
        }

        // itemPosition of -1 marks a heart on the top-level comment; the heart result reads both
        // positions.
        commentAdapter.setOnHeartClickListener { position, idx, itemPosition ->
            mPosition = position
            mPositionChild = itemPosition
            viewModel.commentHeartSave.value = idx
        }

        requireView().btLike.setOnClickListener {
            // Logged-out users see the button unselected and are sent to login; the post is not
            // liked.
            if (appCache.user != null)
                viewModel.communityHeartSave.value = mId
            else {
                requireView().btLike.setSelector(false)
                LoginActivity.showClose(this)
            }
        }

        requireView().btAdd.setOnClickListener {
            if (appCache.user != null)
                viewModel.communityCollectionSave.value = mId
            else {
                requireView().btAdd.setSelector(false)
                LoginActivity.showClose(this)
            }
        }

        requireView().layoutMore.setOnClickListener {
            // Requests the current page; commentListSuccess then advances the counter.
            viewModel.commentList.value = page to mId
        }

        requireView().tvComment.setOnClickListener {
            if (appCache.user != null) {
                requireView().layoutFunction.hide()
                requireView().layoutComment.show()
                requireView().etComment.requestFocus()
                requireView().etComment.showKeyboard(true)
            } else LoginActivity.showClose(this)
        }

        requireView().btReviewMore.setOnClickListener {
            deleteDialog.show(R.string.text_delete_a_post) {
                viewModel.communityRemove.value = mId
            }
        }

        requireView().etComment.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // comment_idx stays -1 for a top-level comment; the result arrives in
                // commentSaveSuccess.
                viewModel.commentForm.submit {
                    this.community_idx = mId
                    this.comment_idx = mCommentID
                    this.content = requireView().etComment.text.toString()
                }
                // Dispatches a done action after sending; returning true marks the send action as
                // handled.
                requireView().etComment.onEditorAction(EditorInfo.IME_ACTION_DONE)
                return@setOnEditorActionListener true
            }
            false
        }

        requireView().ivAvatar.setOnClickListener {
            mCommunity?.let {
                UserCommunityFragment.show(
                    this,
                    it.mem_No,
                    it.mem_Nick
                )
            }
        }

        requireView().tvName.setOnClickListener {
            mCommunity?.let {
                UserCommunityFragment.show(
                    this,
                    it.mem_No,
                    it.mem_Nick
                )
            }
        }
    }

    private fun display(item: Community) {
        mCommunity = item
        val images = item.files ?: arrayListOf()
        val newList = arrayListOf<String>()
        // Image addresses join a fixed host, the post's file_path and each file name.
        val url = "https://api.sample.example" + item.file_path + "/"
        images.forEach {
            newList.add(url + it)
        }
        PhotoPager(requireView().vpImage).setItems(newList)
        requireView().indicator.setViewPager(requireView().vpImage)

        val avatar = "https://api.sample.example" + item.mem_FilePath + "/" + item.mem_SaveFileNm
        requireView().ivAvatar.setImageUrl(avatar)
        requireView().tvName.text = item.mem_Nick
        requireView().tvDate.text = item.created_at
        requireView().tvCaption.text = item.content

        requireView().tvDatePost.text = item.created_at
        requireView().tvAddNumber.text = (item.collection_cnt ?: 0).toString()
        requireView().tvLikeNumber.text = (item.heart_cnt ?: 0).toString()
        requireView().tvTitle.text = item.title

        requireView().btLike.setSelector(item.is_heart)
        requireView().btAdd.setSelector(item.is_store)

        // Each topic becomes an inflated chip with a size_5 end margin that opens
        // SearchTopicFragment with false and its text; an exception is only logged, so it stops
        // the remaining chips but not the rest of display.
        try {
            val topics = item.topics ?: arrayListOf()
            for (topic in topics) {
                val view =
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_topic_keyword, null)
                view.tvName.text = topic
                val size = resources.getDimensionPixelOffset(R.dimen.size_5)
                view.tvName.setOnClickListener { tv ->
                    SearchTopicFragment.show(
                        this,
                        false to (tv as TextView).text.toString()
                    )
                }
                requireView().layoutTag.addView(view, ViewGroup.MarginLayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { marginEnd = size })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        requireView().tvTotalComment.text =
            String.format(getString(R.string.text_total_comment_format), item.comment_cnt)

        // On the author's own post the follow button is hidden and the post menu stays; for others
        // the menu is hidden, follow status is checked whenever userLive holds a user, and a click
        // unfollows or follows based on isFollow.
        if (item.mem_Nick == appCache.user?.username) requireView().btFollow.hide()
        else {
            requireView().btReviewMore.hide()
            appCache.userLive.observe(this) {
                if (it != null) viewModel.followCheck.value = item.mem_No
            }

            requireView().btFollow.setOnClickListener {
                if (appCache.user != null) {
                    if (isFollow)
                        viewModel.deleteFollow.value = item.mem_No
                    else viewModel.followSave.value = item.mem_No
                } else LoginActivity.showClose(this)
            }
        }
    }

    // Stores the state and styles the button: outlined with colored text when following, filled
    // with white text otherwise.
    private fun showButtonFollow(isFollow: Boolean) {
        this.isFollow = isFollow
        if (isFollow) {
            requireView().btFollow.setBackgroundResource(R.drawable.button_stroke_bittersweet_radius_4)
            requireView().btFollow.setTextColor(ContextCompat.getColor(context!!, R.color.bittersweet))
            requireView().btFollow.text = getString(R.string.text_hang_up)
        } else {
            requireView().btFollow.setBackgroundResource(R.drawable.button_bittersweet_radius_4)
            requireView().btFollow.setTextColor(ContextCompat.getColor(context!!, R.color.white))
            requireView().btFollow.text = getString(R.string.text_follow)
        }
    }

    // Back first clears a pending reply target, then closes an open comment bar; each of these
    // returns false, and super.onBackPressed() is reached only when neither applies.
    override fun onBackPressed(): Boolean {
        return if (mCommentID != -1) {
            mCommentID = -1
            requireView().etComment.setHint(R.string.text_reply)
            false
        } else {
            if (requireView().layoutComment.visibility == View.VISIBLE) {
                requireView().layoutComment.hide()
                requireView().layoutFunction.show()
                false
            } else {
                super.onBackPressed()
            }
        }
    }
}
