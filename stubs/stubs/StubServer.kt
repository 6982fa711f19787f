/*
 * Stand-in for the app's API server (BuildConfig.END_POINT), which can't be had here: every endpoint the
 * app calls, on data in memory seeded from stubs/data.json. The "User" header names the signed-in member.
 */
package stubs

import com.app.youzhuang.models.Article
import com.app.youzhuang.models.ArticleComment
import com.app.youzhuang.models.ArticleDetail
import com.app.youzhuang.models.Comment
import com.app.youzhuang.models.Community
import com.app.youzhuang.models.FollowCheck
import com.app.youzhuang.models.Page
import com.app.youzhuang.models.Product
import com.app.youzhuang.models.SaveResult
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.LocalDate

class Member(val mem_No: Int, val mem_Nick: String)

/** A comment on "article:N" or "post:N"; a reply names its comment as [parent]. */
class Note(
    val comment_idx: Int, val on: String, val parent: Int, val mem_No: Int, val content: String, val date: String, val to_idx: Int
)

class Data(
    val members: ArrayList<Member>, val articles: ArrayList<Int>, val posts: HashMap<Int, Community>,
    val products: ArrayList<Product>, val comments: ArrayList<Note>, val marks: HashMap<String, HashSet<Int>>
)

const val PAGE = 2

class StubServer(port: Int) {
    private val gson = Gson()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val data: Data = gson.fromJson(File("stubs/data.json").readText(), Data::class.java)
    val reports = ArrayList<JsonObject>()
    val port get() = http.address.port

    init {
        http.createContext("/") { exchange ->
            val (status, text) = try {
                val me = exchange.requestHeaders.getFirst("User")?.let { member(it) }
                val body = gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java)
                200 to gson.toJson(answer(exchange.requestURI.path.substring(1), body, me))
            } catch (e: Exception) {
                400 to (e.message ?: "$e")
            }
            val bytes = text.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun start() = apply { http.start() }

    fun stop() = http.stop(0)

    private fun member(nick: String) = data.members.find { it.mem_Nick == nick }
        ?: Member(data.members.maxOf { it.mem_No } + 1, nick).also { data.members.add(it) }

    private fun nick(no: Int) = data.members.first { it.mem_No == no }.mem_Nick

    private fun count(key: String) = data.marks[key]?.size ?: 0

    private fun marked(key: String, me: Member?) = data.marks[key]?.contains(me?.mem_No) == true

    private fun toggle(key: String, me: Member): SaveResult {
        val set = data.marks.getOrPut(key) { HashSet() }
        return SaveResult(set.add(me.mem_No) || !set.remove(me.mem_No))
    }

    private fun note(idx: Int) = requireNotNull(data.comments.find { it.comment_idx == idx }) { "Comment $idx not found" }

    private fun replies(idx: Int) = data.comments.filter { it.parent == idx }

    private fun comments(on: String) = data.comments.filter { it.on == on && it.parent == 0 }.sortedByDescending { it.comment_idx }

    private fun toArticle(note: Note, me: Member?) = ArticleComment().apply {
        comment_idx = note.comment_idx
        mem_Nick = nick(note.mem_No)
        content = note.content
        add_time = note.date
        thumbs_up_cnt = count("heart:$comment_idx")
        is_thumbs_up = if (marked("heart:$comment_idx", me)) 1 else 0
        subcomment_count = replies(comment_idx).size
    }

    private fun toPost(note: Note, me: Member?) = Comment().apply {
        comment_idx = note.comment_idx
        from_idx = note.mem_No
        mem_Nick = nick(note.mem_No)
        content = note.content
        created_at = note.date
        heart_cnt = count("heart:$comment_idx")
        is_heart = if (marked("heart:$comment_idx", me)) 1 else 0
        comment_cnt = replies(comment_idx).size
    }

    private fun answer(path: String, body: JsonObject, member: Member?): Any {
        fun int(key: String) = body[key].asInt
        val me by lazy { requireNotNull(member) { "Please sign in" } }
        val article by lazy { int("art_No").also { require(it in data.articles) { "Article $it not found" } } }
        val post by lazy { int("community_idx").also { requireNotNull(data.posts[it]) { "Post $it not found" } } }
        val on = if (path.startsWith("article")) "article:" else "post:"
        return when (path) {
            "article/detail" -> ArticleDetail(Article().apply {
                art_No = article
                art_thumbs_up_cnt = count("article-like:$article")
                art_store_up_cnt = count("article-store:$article")
                art_comment_cnt = comments("article:$article").size
                is_thumbs_up = if (marked("article-like:$article", member)) 1 else 0
                is_store_up = if (marked("article-store:$article", member)) 1 else 0
            })
            "article/thumbs_up" -> toggle("article-like:$article", me)
            "article/store_up" -> toggle("article-store:$article", me)
            // The answer holds the comments after the cursor, in the order shown: newest first, replies oldest first.
            "article/comments" -> Page<ArticleComment>().apply {
                val all = if (body.has("comment_idx")) replies(note(int("comment_idx")).comment_idx) else comments("article:$article")
                last_comment_idx = int("last_comment_idx")
                val after = all.indexOfFirst { it.comment_idx == last_comment_idx } + 1
                list = ArrayList(all.drop(after).take(PAGE).map { toArticle(it, member) })
                total = all.size
            }
            // A post's replies come newest first, so that one just saved is on page 1.
            "community/comments" -> Page<Comment>().apply {
                val replying = body.has("comment_idx")
                val all = if (replying) replies(note(int("comment_idx")).comment_idx).reversed() else comments("post:$post")
                val page = ArrayList(all.drop((int("page") - 1) * PAGE).take(PAGE).map { toPost(it, member) })
                if (replying) list = page else data = page
                total = all.size
            }
            "article/comment/save", "community/comment/save" -> {
                val parent = int("comment_idx")
                if (parent > 0) note(parent)
                val content = body["content"].asString
                require(content.isNotBlank()) { "Write something first" }
                val idx = data.comments.maxOf { it.comment_idx } + 1
                val target = on + if (on == "post:") post else article
                data.comments.add(Note(idx, target, maxOf(parent, 0), me.mem_No, content, LocalDate.now().toString(), body["to_idx"]?.asInt ?: 0))
            }
            "article/comment/like", "community/comment/heart" -> toggle("heart:${note(int("comment_idx")).comment_idx}", me)
            "article/comment/remove", "community/comment/remove" -> {
                val idx = note(int("comment_idx")).also { require(it.mem_No == me.mem_No) { "Only its writer can delete a comment" } }.comment_idx
                data.comments.removeIf { it.comment_idx == idx || it.parent == idx }
            }
            "article/comment/report", "community/comment/report" -> {
                require(note(int("comment_idx")).on.startsWith(on)) { "Comment not found" }
                require(body["reason"].asString.isNotEmpty()) { "Choose a reason" }
                reports.add(body.apply { addProperty("on", on); addProperty("by", me.mem_No) })
            }
            "community/detail" -> data.posts[post]!!.apply {
                mem_Nick = nick(mem_No)
                heart_cnt = count("post-heart:$post").toString()
                collection_cnt = count("post-store:$post").toString()
                is_heart = marked("post-heart:$post", member)
                is_store = marked("post-store:$post", member)
                comment_cnt = comments("post:$post").size
            }
            "community/heart" -> toggle("post-heart:$post", me)
            "community/collection" -> toggle("post-store:$post", me)
            "community/remove" -> {
                require(data.posts[post]!!.mem_No == me.mem_No) { "Only its writer can delete a post" }
                data.comments.removeIf { it.on == "post:$post" }
                data.posts.remove(post)!!
            }
            "product/detail" -> requireNotNull(data.products.find { it.idx == int("idx") }) { "Product ${int("idx")} not found" }
            "follow/check" -> FollowCheck(marked("follow:${int("mem_No")}", me))
            "follow/save" -> data.marks.getOrPut("follow:${int("mem_No")}") { HashSet() }.add(me.mem_No)
            "follow/delete" -> data.marks["follow:${int("mem_No")}"]?.remove(me.mem_No) ?: false
            else -> throw IllegalArgumentException("No endpoint /$path")
        }
    }
}

fun main(args: Array<String>) {
    val server = StubServer(args.firstOrNull()?.toInt() ?: 8080).start()
    println("Stub API server on http://127.0.0.1:${server.port}/")
}
