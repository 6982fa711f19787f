/*
 * Requests behind a community post's screen: the post and a product, pages of comments and
 * replies, saving and removing comments, heart and collection toggles, removing the post, and
 * checking, adding or removing a follow of a member. Each input LiveData's value is mapped to a
 * body and posted to its path.
 */
package com.app.youzhuang.viewmodels

import androidx.lifecycle.MutableLiveData
import com.app.youzhuang.models.Comment
import com.app.youzhuang.models.Community
import com.app.youzhuang.models.FollowCheck
import com.app.youzhuang.models.Page
import com.app.youzhuang.models.Product
import com.app.youzhuang.models.SaveResult

class ConcernViewModel : AppViewModel() {
    val communityDetail = MutableLiveData<Int>()
    val communityDetailSuccess = communityDetail.request<Int, Community>("community/detail") { mapOf("community_idx" to it) }

    val productDetail = MutableLiveData<Int>()
    val productDetailSuccess = productDetail.request<Int, Product>("product/detail") { mapOf("idx" to it) }

    /** Page to post id. */
    val commentList = MutableLiveData<Pair<Int, Int>>()
    /**
     * Pages are numbered here rather than cursor-based: e.g. (2, 7) asks for page 2 of post 7's
     * comments.
     */
    val commentListSuccess = commentList.request<Pair<Int, Int>, Page<Comment>>("community/comments") {
        mapOf("page" to it.first, "community_idx" to it.second)
    }

    /** Page to the comment whose replies are wanted. */
    val commentSubList = MutableLiveData<Pair<Int, Int>>()
    /**
     * Same path as commentList; comment_idx in place of community_idx asks for that comment's
     * replies.
     */
    val commentSubListSuccess = commentSubList.request<Pair<Int, Int>, Page<Comment>>("community/comments") {
        mapOf("page" to it.first, "comment_idx" to it.second)
    }

    val commentForm = CommentForm()
    /**
     * The form itself is the JSON body, so its fields are set inside submit.
     */
    val commentSaveSuccess = commentForm.request("community/comment/save")

    val commentRemove = MutableLiveData<Int>()
    val commentRemoveSuccess = commentRemove.request<Int, Any>("community/comment/remove") { mapOf("comment_idx" to it) }

    val commentHeartSave = MutableLiveData<Int>()
    /**
     * Answers whether the comment is now hearted.
     */
    val commentHeartSaveSuccess = commentHeartSave.request<Int, SaveResult>("community/comment/heart") { mapOf("comment_idx" to it) }

    val communityHeartSave = MutableLiveData<Int>()
    val communityHeartSaveSuccess = communityHeartSave.request<Int, SaveResult>("community/heart") { mapOf("community_idx" to it) }

    val communityCollectionSave = MutableLiveData<Int>()
    /**
     * Answers whether the post is now collected.
     */
    val communityCollectionSaveSuccess = communityCollectionSave.request<Int, SaveResult>("community/collection") { mapOf("community_idx" to it) }

    val communityRemove = MutableLiveData<Int>()
    val communityRemoveSuccess = communityRemove.request<Int, Any>("community/remove") { mapOf("community_idx" to it) }

    val followCheck = MutableLiveData<Int>()
    /**
     * exists in the answer tells whether the member is followed.
     */
    val followCheckSuccess = followCheck.request<Int, FollowCheck>("follow/check") { mapOf("mem_No" to it) }

    val followSave = MutableLiveData<Int>()
    val followSaveSuccess = followSave.request<Int, Any>("follow/save") { mapOf("mem_No" to it) }

    val deleteFollow = MutableLiveData<Int>()
    val deleteFollowSuccess = deleteFollow.request<Int, Any>("follow/delete") { mapOf("mem_No" to it) }
}
