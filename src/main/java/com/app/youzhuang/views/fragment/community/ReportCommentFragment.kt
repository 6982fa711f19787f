/*
 * Lets the user report either a Comment or an ArticleComment passed in the screen's arguments. The
 * screen shows that comment's text and date and collects a reason, free text and picked images.
 * Images arrive through the app-wide refreshImage event and are held by SelectImageAdapter. Submit
 * sends everything through one of two view-model forms, and either form's success event clears
 * loading, shows a toast and navigates back. imageAdapter is lateinit, so initView has to run
 * before loadData, observeData's image handler and setListener touch it.
 */
package com.app.youzhuang.views.fragment.community

import android.os.Bundle
import android.support.core.annotations.LayoutId
import android.support.core.extensions.observe
import android.support.core.extensions.toBundle
import android.support.core.functional.Navigable
import android.text.Editable
import android.text.TextWatcher
import com.app.youzhuang.R
import com.app.youzhuang.annotations.ActionBarOptions
import com.app.youzhuang.annotations.MainBottomBarOption
import com.app.youzhuang.app.AppFragment
import com.app.youzhuang.extensions.animNavigate
import com.app.youzhuang.extensions.navigateUp
import com.app.youzhuang.models.ArticleComment
import com.app.youzhuang.models.Comment
import com.app.youzhuang.viewmodels.CommunityViewModel
import com.app.youzhuang.views.adapters.SelectImageAdapter
import com.app.youzhuang.views.dialogs.ChooseReasonDialog
import com.app.youzhuang.views.dialogs.PhotoPickerDialog
import kotlinx.android.synthetic.main.fragment_report_comment.*

@LayoutId(R.layout.fragment_report_comment)
@ActionBarOptions(
    back = true,
    title = R.string.text_report_a_comment,
    save = false,
    visibleHome = false,
    visible = true,
    visibleCancel = false
)
@MainBottomBarOption(visible = false)
class ReportCommentFragment : AppFragment<CommunityViewModel>() {

    companion object {
        /**
         * The single pair becomes the bundle; onNewArguments reads only the keys "comment" and
         * "articleComment", so the pair's key must be one of them for the screen to show anything.
         */
        fun show(nav: Navigable, arg: Pair<String, Any>) {
            nav.animNavigate(
                R.id.reportCommentFragment,
                arg.toBundle()
            )
        }
    }

    private lateinit var imageAdapter: SelectImageAdapter
    private val photoPickerDialog by lazy { PhotoPickerDialog(context!!) }
    // The callback stores the picked reason and mirrors it into tvReason; until a reason is
    // picked, mReason keeps its initial value and that is what submit sends.
    private val chooseReasonDialog by lazy { ChooseReasonDialog(context!!) { mReason = it; tvReason.text = it } }
    private var mComment: Comment? = null
    private var mArticleComment: ArticleComment? = null
    private var mReason = ""

    override fun initView() {
        super.initView()
        imageAdapter = SelectImageAdapter(rvImage)
    }

    override fun loadData() {
        super.loadData()
        imageAdapter.submitList(ArrayList())
    }

    override fun onNewArguments(args: Bundle) {
        super.onNewArguments(args)
        // Safe casts turn a missing or differently typed value into null instead of throwing; if
        // both stay null, submit takes the article-comment branch, whose !! needs mArticleComment
        // set.
        mComment = args["comment"] as? Comment
        mArticleComment = args["articleComment"] as? ArticleComment
        display()
    }

    fun display() {
        // Comment fields win; the article comment's content and add_time are used only when
        // mComment or its field is null.
        tvComment.text = mComment?.content ?: mArticleComment?.content
        tvDate.text = mComment?.created_at ?: mArticleComment?.add_time
    }

    override fun observeData() {
        super.observeData()
        appEvent.refreshImage.observe(this) {
            // Replaces the adapter's whole list with the images carried by the event.
            imageAdapter.submitList(it!!)
        }
        viewModel.apply {
            commentReportSaveSuccess.observe(this@ReportCommentFragment) {
                // Both success observers do the same thing: clear the loading flag, confirm, then
                // leave the screen.
                loading.value = false
                toast("Report comment success")
                navigateUp()
            }
            reportArticleCommentFormSuccess.observe(this@ReportCommentFragment) {
                loading.value = false
                toast("Report comment success")
                navigateUp()
            }
        }
    }

    override fun setListener() {
        super.setListener()
        btAddPicture.setOnClickListener {
            photoPickerDialog.show()
        }
        tvReason.setOnClickListener {
            chooseReasonDialog.show()
        }
        etReport.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Remaining characters out of 200
                tvCharaterCount.text = "${200 - editable.toString().length}/200"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        btSubmit.setOnClickListener {
            // A plain comment and an article comment are reported through different forms
            if (mComment != null) {
                // The success block is empty, so completion is handled only by the
                // commentReportSaveSuccess observer.
                viewModel.reportCommentForm.submit {
                    comment_idx = mComment!!.comment_idx
                    reason = mReason; content = etReport.text.toString(); images = imageAdapter.data
                    success {
                    }
                }
            } else {
                viewModel.reportArticleCommentForm.submit {
                    comment_idx = mArticleComment!!.comment_idx
                    reason = mReason; content = etReport.text.toString(); images = imageAdapter.data
                    success {
                    }
                }
            }
        }
        // Tapping an image's clear control removes it from imageAdapter.data, the list submit
        // sends.
        imageAdapter.onClearClickListener = { imageAdapter.removeItem(it) }
    }
}
