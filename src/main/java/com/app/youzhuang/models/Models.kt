package com.app.youzhuang.models

import java.io.Serializable

class User(var username: String = "")

class Article {
    var art_No = 0
    var art_thumbs_up_cnt: Int? = null
    var art_store_up_cnt: Int? = null
    var art_comment_cnt: Int? = null
    var is_thumbs_up = 0
    var is_store_up = 0
}

class ArticleDetail(var info: Article? = null)

class ArticleComment : Serializable {
    var comment_idx = 0
    var mem_Nick = ""
    var content = ""
    var add_time = ""
    var thumbs_up_cnt = 0
    var is_thumbs_up = 0
    var subcomment_count: Int? = null
    var comments: ArrayList<ArticleComment>? = null
}

class Comment : Serializable {
    var comment_idx = 0
    var from_idx = 0
    var mem_Nick = ""
    var content = ""
    var created_at = ""
    var heart_cnt = 0
    var is_heart = 0
    var comment_cnt: Int? = null
    var comments: ArrayList<Comment>? = null
    /** The next page of replies to load. */
    var page = 1
}

class Community {
    var mem_No = 0
    var mem_Nick = ""
    var mem_FilePath = ""
    var mem_SaveFileNm = ""
    var title = ""
    var content = ""
    var created_at = ""
    var file_path = ""
    var files: ArrayList<String>? = null
    var topics: ArrayList<String>? = null
    var product_idxs: ArrayList<Int>? = null
    var heart_cnt: String? = null
    var collection_cnt: String? = null
    var is_heart = false
    var is_store = false
    var comment_cnt = 0
}

class Product(var idx: Int = 0, var name: String = "")

/** A page of a list: `data` for posts' comments, `list` for article comments and for replies. */
class Page<T>(var data: ArrayList<T> = arrayListOf()) {
    var list = ArrayList<T>()
    var total = 0
    var last_comment_idx = 0
}

/** The answer to a toggle: true when the thing is now on. */
class SaveResult(var save_type: Boolean = false)

class FollowCheck(var exists: Boolean = false)
