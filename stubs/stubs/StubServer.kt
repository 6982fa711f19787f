/*
 * Stand-in for the app's API server (BuildConfig.END_POINT), which can't be had here. It answers
 * each endpoint that the app calls, keeps its data in memory, seeded from stubs/data.json, and knows
 * the signed-in member by the nickname in the "User" header (a new nickname becomes a new member).
 * Run it alone with `mvn -q compile exec:java -Dexec.mainClass=stubs.StubServerKt` (port 8080, or
 * -Dexec.args=PORT); tests start it in-process on a free port.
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

class Post(
    val community_idx: Int, val mem_No: Int, val title: String, val content: String, val created_at: String,
    val file_path: String, val files: ArrayList<String>, val topics: ArrayList<String>, val product_idxs: ArrayList<Int>
)

/** A comment on "article:N" or "post:N"; a reply names its comment as [parent]. */
class Note(val comment_idx: Int, val on: String, val parent: Int, val mem_No: Int, val content: String, val date: String)

class Data(
    val members: ArrayList<Member>, val articles: ArrayList<Int>, val posts: ArrayList<Post>, val products: ArrayList<Product>,
    val comments: ArrayList<Note>, val marks: HashMap<String, HashSet<Int>>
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

    private fun article(id: Int) = id.also { require(it in data.articles) { "Article $id not found" } }

    private fun post(id: Int) = requireNotNull(data.posts.find { it.community_idx == id }) { "Post $id not found" }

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

    private fun save(on: String, parent: Int, content: String, me: Member): Any {
        if (parent > 0) note(parent)
        require(content.isNotBlank()) { "Write something first" }
        val idx = data.comments.maxOf { it.comment_idx } + 1
        return data.comments.add(Note(idx, on, maxOf(parent, 0), me.mem_No, content, LocalDate.now().toString()))
    }

    private fun remove(idx: Int, me: Member): Any {
        require(note(idx).mem_No == me.mem_No) { "Only its writer can delete a comment" }
        return data.comments.removeIf { it.comment_idx == idx || it.parent == idx }
    }

    private fun report(on: String, body: JsonObject, me: Member): Any {
        require(note(body["comment_idx"].asInt).on.startsWith(on)) { "Comment not found" }
        require(body["reason"].asString.isNotEmpty()) { "Choose a reason" }
        return reports.add(body.apply { addProperty("on", on); addProperty("by", me.mem_No) })
    }

    private fun answer(path: String, body: JsonObject, member: Member?): Any {
        fun int(key: String) = body[key].asInt
        val me by lazy { requireNotNull(member) { "Please sign in" } }
        return when (path) {
            "article/detail" -> ArticleDetail(Article().apply {
                art_No = article(int("art_No"))
                art_thumbs_up_cnt = count("article-like:$art_No")
                art_store_up_cnt = count("article-store:$art_No")
                art_comment_cnt = comments("article:$art_No").size
                is_thumbs_up = if (marked("article-like:$art_No", member)) 1 else 0
                is_store_up = if (marked("article-store:$art_No", member)) 1 else 0
            })
            "article/thumbs_up" -> toggle("article-like:${article(int("art_No"))}", me)
            "article/store_up" -> toggle("article-store:${article(int("art_No"))}", me)
            "article/comments" -> Page<ArticleComment>().apply {
                val cursor = int("last_comment_idx")
                val all = if (body.has("comment_idx")) replies(note(int("comment_idx")).comment_idx)
                else comments("article:${article(int("art_No"))}")
                val after = all.indexOfFirst { it.comment_idx == cursor } + 1
                list = ArrayList(all.drop(after).take(PAGE).map { toArticle(it, member) })
                total = all.size
                last_comment_idx = cursor
            }
            "article/comment/save" -> save("article:${article(int("art_No"))}", int("comment_idx"), body["content"].asString, me)
            "article/comment/like", "community/comment/heart" -> toggle("heart:${note(int("comment_idx")).comment_idx}", me)
            "article/comment/remove", "community/comment/remove" -> remove(int("comment_idx"), me)
            "article/comment/report" -> report("article:", body, me)
            "community/comment/report" -> report("post:", body, me)
            "community/detail" -> post(int("community_idx")).let { post ->
                Community().apply {
                    mem_No = post.mem_No
                    mem_Nick = nick(post.mem_No)
                    mem_FilePath = "/member"
                    mem_SaveFileNm = "$mem_No.jpg"
                    title = post.title
                    content = post.content
                    created_at = post.created_at
                    file_path = post.file_path
                    files = post.files
                    topics = post.topics
                    product_idxs = post.product_idxs
                    heart_cnt = count("post-heart:${post.community_idx}").toString()
                    collection_cnt = count("post-store:${post.community_idx}").toString()
                    is_heart = marked("post-heart:${post.community_idx}", member)
                    is_store = marked("post-store:${post.community_idx}", member)
                    comment_cnt = comments("post:${post.community_idx}").size
                }
            }
            "community/comments" -> Page<Comment>().apply {
                val replying = body.has("comment_idx")
                val all = if (replying) replies(note(int("comment_idx")).comment_idx)
                else comments("post:${post(int("community_idx")).community_idx}")
                val page = ArrayList(all.drop((int("page") - 1) * PAGE).take(PAGE).map { toPost(it, member) })
                if (replying) list = page else data = page
                total = all.size
            }
            "community/comment/save" -> save("post:${post(int("community_idx")).community_idx}", int("comment_idx"), body["content"].asString, me)
            "community/heart" -> toggle("post-heart:${post(int("community_idx")).community_idx}", me)
            "community/collection" -> toggle("post-store:${post(int("community_idx")).community_idx}", me)
            "community/remove" -> post(int("community_idx")).let { post ->
                require(post.mem_No == me.mem_No) { "Only its writer can delete a post" }
                data.comments.removeIf { it.on == "post:${post.community_idx}" }
                data.posts.remove(post)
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
