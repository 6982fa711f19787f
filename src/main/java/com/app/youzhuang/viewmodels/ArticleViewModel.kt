/*
 * Requests behind the article screen: its details, like and collect toggles, pages of comments and
 * replies, and posting, liking and removing comments. Each input LiveData pairs with a success
 * LiveData; setting the input posts the mapped body to the path.
 */
package com.app.youzhuang.viewmodels

import androidx.lifecycle.MutableLiveData
import com.app.youzhuang.models.ArticleComment
import com.app.youzhuang.models.ArticleDetail
import com.app.youzhuang.models.Page
import com.app.youzhuang.models.SaveResult

class ArticleViewModel : AppViewModel() {
    val articleDetail = MutableLiveData<Int>()
    val articleDetailSuccess = articleDetail.request<Int, ArticleDetail>("article/detail") { mapOf("art_No" to it) }

    val articleSetThumbsUp = MutableLiveData<Int>()
    /**
     * A toggle; the answer's save_type tells whether the like is now on.
     */
    val articleSetThumbsUpSuccess = articleSetThumbsUp.request<Int, SaveResult>("article/thumbs_up") { mapOf("art_No" to it) }

    val articleSetStoreUp = MutableLiveData<Int>()
    val articleSetStoreUpSuccess = articleSetStoreUp.request<Int, SaveResult>("article/store_up") { mapOf("art_No" to it) }

    /** Article id to the cursor: the last comment shown, 0 for the first page. */
    val articleCommentMainList = MutableLiveData<Pair<Int, Int>>()
    /**
     * e.g. (1, 0) asks for article 1's first page; passing the last shown comment's idx asks for
     * the page after it.
     */
    val articleCommentMainListSuccess = articleCommentMainList.request<Pair<Int, Int>, Page<ArticleComment>>("article/comments") {
        mapOf("art_No" to it.first, "last_comment_idx" to it.second)
    }

    /** Article id, cursor in the replies, the comment replied to. */
    val articleCommentSubList = MutableLiveData<Triple<Int, Int, Int>>()
    /**
     * Same path as the main list; the added comment_idx narrows it to that comment's replies.
     */
    val articleCommentSubListSuccess = articleCommentSubList.request<Triple<Int, Int, Int>, Page<ArticleComment>>("article/comments") {
        mapOf("art_No" to it.first, "last_comment_idx" to it.second, "comment_idx" to it.third)
    }

    /** Article id, the comment replied to (-1 for none), the text. */
    val articleSaveComment = MutableLiveData<Triple<Int, Int, String>>()
    /**
     * The answer is decoded as Any, so callers learn only that it succeeded.
     */
    val articleSaveCommentSuccess = articleSaveComment.request<Triple<Int, Int, String>, Any>("article/comment/save") {
        mapOf("art_No" to it.first, "comment_idx" to it.second, "content" to it.third)
    }

    val articleLikeComment = MutableLiveData<Pair<Int, Int>>()
    /**
     * Answers whether the comment is now liked.
     */
    val articleLikeCommentSuccess = articleLikeComment.request<Pair<Int, Int>, SaveResult>("article/comment/like") {
        mapOf("art_No" to it.first, "comment_idx" to it.second)
    }

    val articleRemoveComment = MutableLiveData<Pair<Int, Int>>()
    val articleRemoveCommentSuccess = articleRemoveComment.request<Pair<Int, Int>, Any>("article/comment/remove") {
        mapOf("art_No" to it.first, "comment_idx" to it.second)
    }
}
