/*
 * Robolectric tests of the article screen opened through its deep link as a signed-in user:
 * counts, likes and collects, paging comments and replies, posting, replies, hearts, deleting,
 * reporting, back handling and a server error.
 */
package com.app.youzhuang

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ArticleDetailTest : ScreenTest() {
    @Before
    fun openArticle() {
        open("youzhuang://article/1", "alice")
        // Each test starts with two comments listed.
        expect(2) { count() }
    }

    @Test
    fun opensTheArticleWithItsCountsAndFirstComments() {
        assertEquals("https://api.articles.example/article/1", shadowOf(view<WebView>(R.id.webView)).lastLoadedUrl)
        // Likes 1, collects 0 and three comments in all, of which only two are listed, so
        // layoutMore shows.
        assertEquals(listOf("1", "0", "Comments (3)"), listOf(R.id.tvLikeNumber, R.id.tvAddNumber, R.id.tvTotalComment).map(::text))
        assertTrue(shown(R.id.layoutMore))
    }

    @Test
    fun likesAndCollects() {
        // A like raises the count to 2 and selects the button; a second tap undoes both.
        click(R.id.btLike)
        expect("2") { text(R.id.tvLikeNumber) }
        assertTrue(view<View>(R.id.btLike).isSelected)
        click(R.id.btLike)
        expect(false) { view<View>(R.id.btLike).isSelected }
        assertEquals("1", text(R.id.tvLikeNumber))
        click(R.id.btAdd)
        expect("1") { text(R.id.tvAddNumber) }
        assertTrue(view<View>(R.id.btAdd).isSelected)
    }

    @Test
    fun browsesCommentsAndRepliesPageByPage() {
        // The third comment appears and layoutMore hides, as none remain.
        click(R.id.layoutMore)
        expect(3) { count() }
        assertFalse(shown(R.id.layoutMore))
        repeat(2) {
            // Each load more adds a reply: 2 shown after the first tap, 3 after the second.
            tap("Great tips", R.id.btLoadMore)
            expect(it + 2) { replies("Great tips") }
        }
    }

    @Test
    fun postsACommentAndAReplyThatShowsOnceUnderItsComment() {
        click(R.id.tvComment)
        assertTrue(shown(R.id.layoutComment))
        send("First!")
        // Posting a comment raises the total from 3 to 4.
        expect("Comments (4)") { text(R.id.tvTotalComment) }
        click(R.id.layoutMore)
        expect(4) { count() }
        tap("Great tips", R.id.btLoadMore)
        expect(2) { replies("Great tips") }
        tap("Thanks for reading", R.id.btHeart)
        expect(true) { row("Thanks for reading").findViewById<View>(R.id.btHeart).isSelected }
        tap("Great tips", R.id.btReply)
        // The reply hint names the author of the comment replied to, and goes back to Reply once
        // the reply is sent.
        assertEquals("Reply to bob", view<EditText>(R.id.etComment).hint)
        send("Agreed")
        expect(4) { replies("Great tips") }
        // The new reply shows under the comment it answers.
        assertEquals("Great tips", under("Agreed"))
        assertEquals("Reply", view<EditText>(R.id.etComment).hint)
    }

    @Test
    fun heartsDeletesAndReportsComments() {
        click(R.id.layoutMore)
        expect(3) { count() }
        repeat(2) {
            tap("Great tips", R.id.btLoadMore)
            expect(it + 2) { replies("Great tips") }
        }
        tap("Glad it helps", R.id.btHeart)
        expect(true) { row("Glad it helps").findViewById<View>(R.id.btHeart).isSelected }
        tap("Glad it helps", R.id.btMore)
        // Deleting a reply leaves two, and load more is hidden.
        confirm()
        expect(2) { replies("Great tips") }
        assertFalse(row("Great tips").findViewById<View>(R.id.btLoadMore).isShown)
        tap("Thanks for reading", R.id.btMore)
        // Deleting a top-level comment lowers the total to 2.
        confirm()
        expect("Comments (2)") { text(R.id.tvTotalComment) }
        tap("What about oily skin?", R.id.btMore)
        confirm()
        // On a comment that is not the user's, confirming opens the report screen, which shows
        // that comment's text.
        expect(R.id.reportCommentFragment) { destination() }
        assertEquals("What about oily skin?", text(R.id.tvComment))
    }

    @Test
    fun backCancelsTheReplyThenClosesTheInputThenLeaves() {
        tap("Thanks for reading", R.id.btReply)
        // Back undoes one layer per press: the reply target, then the input box, then the screen.
        activity.onBackPressed()
        assertEquals("Reply", view<EditText>(R.id.etComment).hint)
        assertTrue(shown(R.id.layoutComment))
        activity.onBackPressed()
        assertFalse(shown(R.id.layoutComment))
        assertTrue(shown(R.id.layoutFunction))
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anUnknownArticleShowsTheServersMessage() {
        open("youzhuang://article/9", "alice")
        // The server's error message reaches a toast, and the screen stays on the article detail.
        expect("Article 9 not found") { ShadowToast.getTextOfLatestToast() }
        assertEquals(R.id.articleDetailFragment, destination())
    }
}
