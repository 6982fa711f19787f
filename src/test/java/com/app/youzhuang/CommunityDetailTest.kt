/*
 * Drives the community post detail screen, opened by deep link on the stub server's data, as the
 * author "alice", as another member "bob", or signed out. Each test calls openPost first, which
 * waits until the first page of comments has loaded. The stub server pages comments two at a time
 * (PAGE), so that first page holds 2 rows, and the later taps and row lookups need those rows to
 * be bound. The tests then act through ScreenTest's helpers and check the screen, server.data,
 * AppEvent or AppCache.
 */
package com.app.youzhuang

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.app.youzhuang.app.AppCache
import com.app.youzhuang.app.AppEvent
import com.app.youzhuang.views.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class CommunityDetailTest : ScreenTest() {
    private fun openPost(user: String?) {
        open("youzhuang://community/1", user)
        // With no argument count() reads rvComment; post 1 has 3 top-level comments, so this waits
        // for the first page of 2.
        expect(2) { count() }
    }

    @Test
    fun opensThePostWithItsPicturesProductsAndComments() {
        openPost("bob")
        expect(2) { count(R.id.rvProduct) }
        assertEquals(2, view<ViewPager>(R.id.vpImage).adapter!!.count)
        assertEquals(2, view<ViewGroup>(R.id.indicator).childCount)
        assertEquals("https://api.sample.example/member/1.jpg", view<View>(R.id.ivAvatar).contentDescription)
        assertEquals(
            listOf("alice", "My spring routine", "Light layers for warm days.", "2026-03-02", "1", "1", "Comments (3)"),
            listOf(R.id.tvName, R.id.tvTitle, R.id.tvCaption, R.id.tvDatePost, R.id.tvLikeNumber, R.id.tvAddNumber, R.id.tvTotalComment).map(::text)
        )
        assertTrue(view<View>(R.id.btLike).isSelected)
        assertEquals(2, view<ViewGroup>(R.id.layoutTag).childCount)
        val tag = find("spring") as TextView
        // The topic chip must be at least as wide as its whole text, so the tag is not clipped.
        assertTrue(tag.width >= tag.paint.measureText("spring"))
        assertTrue(shown(R.id.layoutMore))
    }

    @Test
    fun heartsCollectsAndFollows() {
        openPost("bob")
        expect("Following") { text(R.id.btFollow) }
        assertFalse(shown(R.id.btReviewMore))
        // The stub's toggle tries add first: bob is already in the set, so add gives false, remove
        // gives true, and SaveResult(false || !true) is false, i.e. un-hearted.
        click(R.id.btLike)
        expect("0") { text(R.id.tvLikeNumber) }
        assertFalse(view<View>(R.id.btLike).isSelected)
        click(R.id.btAdd)
        expect("0") { text(R.id.tvAddNumber) }
        // Each follow click is awaited before the next one, so the second click starts from the
        // "Follow" state.
        click(R.id.btFollow)
        expect("Follow") { text(R.id.btFollow) }
        click(R.id.btFollow)
        expect("Following") { text(R.id.btFollow) }
    }

    @Test
    fun browsesAndReplies() {
        openPost("alice")
        click(R.id.layoutMore)
        expect(3) { count() }
        assertFalse(shown(R.id.layoutMore))
        // Each btLoadMore tap asks for the next page of replies: page 1 gives 2 replies and page 2
        // one more, so the loop expects 2 then 3.
        repeat(2) {
            tap("Love the tint", R.id.btLoadMore)
            expect(it + 2) { replies("Love the tint") }
        }
        tap("Which shade?", R.id.btReply)
        // The hint names the member being replied to, the writer of "Which shade?".
        assertEquals("Reply to bob", view<EditText>(R.id.etComment).hint)
        send("The coral one")
        expect("Which shade?") { under("The coral one") }
        // The stub stores the request's to_idx on the new note unchanged, so this reads what the
        // app sent.
        assertEquals(2, server.data.comments.last().to_idx)
        send("Thanks all")
        expect("Comments (4)") { text(R.id.tvTotalComment) }
        // find throws when no view shows the text, so this bare call works as an assertion.
        find("Thanks all")
    }

    @Test
    fun heartsDeletesAndReportsComments() {
        openPost("alice")
        click(R.id.layoutMore)
        expect(3) { count() }
        repeat(2) {
            tap("Love the tint", R.id.btLoadMore)
            expect(it + 2) { replies("Love the tint") }
        }
        tap("It lasts", R.id.btHeart)
        expect("1") { text(row("It lasts").findViewById(R.id.btHeart)) }
        // "Noted" is alice's own reply: confirming deletes it and the reply count drops from 3 to
        // 2.
        tap("Noted", R.id.btMore)
        confirm()
        expect(2) { replies("Love the tint") }
        // With 2 of 2 replies shown there is nothing left to load, so the button hides.
        assertFalse(row("Love the tint").findViewById<View>(R.id.btLoadMore).isShown)
        // The stub's remove drops the comment together with its replies, so the total falls from 3
        // to 2.
        tap("Thank you", R.id.btMore)
        confirm()
        expect("Comments (2)") { text(R.id.tvTotalComment) }
        // "Which shade?" is by another member, so the same menu leads after confirming to the
        // report page, whose tvComment quotes the comment (see ReportCommentTest).
        tap("Which shade?", R.id.btMore)
        confirm()
        expect("Which shade?") { text(R.id.tvComment) }
    }

    @Test
    fun theAuthorDeletesThePost() {
        openPost("alice")
        assertFalse(shown(R.id.btFollow))
        click(R.id.btReviewMore)
        confirm()
        expect("Delete success") { ShadowToast.getTextOfLatestToast() }
        // The event carries the id of the deleted post.
        assertEquals(1, AppEvent.deleteCommunity.value)
        assertTrue(activity.isFinishing)
        // Only post 2 remains in the stub's data after post 1 is removed.
        assertEquals(setOf(2), server.data.posts.keys)
    }

    @Test
    fun opensTheProductTheAuthorAndATopic() {
        openPost(null)
        expect(2) { count(R.id.rvProduct) }
        // ivAvatar is found only while the post's own view is in the activity, so this tells
        // whether the post is on screen.
        val postShown = { activity.findViewById<View>(R.id.ivAvatar) != null }
        find("Aqua Sun Cream").performClick()
        expect("Aqua Sun Cream") { text(R.id.tvName) }
        assertEquals(R.id.productFragment, destination())
        activity.onBackPressed()
        expect(true, postShown)
        click(R.id.ivAvatar)
        expect(false, postShown)
        assertEquals(R.id.userCommunityFragment, destination())
        assertEquals("alice", text(R.id.tvName))
        activity.onBackPressed()
        expect(true, postShown)
        find("spring").performClick()
        expect("spring") { text(R.id.tvName) }
        assertEquals(R.id.searchTopicFragment, destination())
    }

    @Test
    fun signedOutActionsOpenSignInAndBackClosesThePage() {
        openPost(null)
        // Each action is tried signed out; nextStartedActivity removes the intent it returns, so
        // every pass checks the intent started by that action.
        for (tap in listOf({ click(R.id.btLike) }, { click(R.id.btAdd) }, { click(R.id.tvComment) }, { click(R.id.btFollow) },
                { tap("Which shade?", R.id.btReply) })) {
            tap()
            assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        // The heart click changed nothing locally, and no comment box was opened.
        assertFalse(view<View>(R.id.btLike).isSelected)
        assertFalse(shown(R.id.layoutComment))
        // The comment menu still opens its dialog when signed out.
        tap("Which shade?", R.id.btMore)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        click(R.id.btBack)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun signingInChecksTheFollowState() {
        openPost(null)
        click(R.id.btFollow)
        // The sign-in page is built from the intent that the follow click started.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        login.findViewById<EditText>(R.id.etNickname).setText("bob")
        login.findViewById<View>(R.id.btLogin).performClick()
        assertTrue(login.isFinishing)
        assertEquals("bob", AppCache.user!!.username)
        // Back on the post, the follow state is loaded again for bob and shows Following.
        expect("Following") { text(R.id.btFollow) }
    }
}
