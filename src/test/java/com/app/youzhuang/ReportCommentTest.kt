/*
 * Tests the comment report page, reached from the menu of a post or article comment, and checks
 * what the stub server records in server.reports. report() opens the link and waits for the first
 * two comments. It then taps the comment's more button, confirms, and waits for the page to quote
 * the comment. chooseReason opens the reason list and picks its first entry, which every submit
 * needs. The stub keeps the request body as sent and adds "on", taken from the endpoint path, and
 * "by".
 */
package com.app.youzhuang

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream

class ReportCommentTest : ScreenTest() {
    private fun report(link: String, user: String, content: String) {
        open(link, user)
        expect(2) { count() }
        tap(content, R.id.btMore)
        confirm()
        expect(content) { text(R.id.tvComment) }
    }

    private fun chooseReason() {
        click(R.id.tvReason)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
    }

    @Test
    fun reportsAPostComment() {
        report("youzhuang://community/1", "bob", "Thank you")
        assertEquals("2026-03-04", text(R.id.tvDate))
        assertEquals("Report a comment", activity.actionBar!!.title)
        chooseReason()
        assertEquals("Spam", text(R.id.tvReason))
        view<EditText>(R.id.etReport).setText("rude")
        // The counter shows the characters left out of 200: "rude" has 4, so 200 − 4 = 196.
        assertEquals("196/200", text(R.id.tvCharaterCount))
        click(R.id.btSubmit)
        expect("Report comment success") { ShadowToast.getTextOfLatestToast() }
        val stored = server.reports.single()
        // "on" and the comment id come from the stub and the app's request, while reason and
        // content are the form's fields.
        assertEquals(listOf("post:", "8", "Spam", "rude"), listOf("on", "comment_idx", "reason", "content").map { stored[it].asString })
        // After a successful report the app returns to the post.
        expect(R.id.communityDetailFragment) { destination() }
    }

    @Test
    fun reportsAnArticleCommentOnceItHasAReason() {
        report("youzhuang://article/1", "alice", "What about oily skin?")
        // With no reason chosen the page stays put and a toast asks for one, and nothing is
        // stored.
        click(R.id.btSubmit)
        expect("Choose a reason") { ShadowToast.getTextOfLatestToast() }
        assertEquals(R.id.reportCommentFragment, destination())
        chooseReason()
        click(R.id.btSubmit)
        expect("Report comment success") { ShadowToast.getTextOfLatestToast() }
        // The stub sets "on" from the "article" prefix of the path.
        assertEquals(listOf("article:", "3"), listOf("on", "comment_idx").map { server.reports.single()[it].asString })
    }

    @Test
    fun addsPicturesFromTheGalleryAndRemovesOne() {
        report("youzhuang://article/1", "alice", "What about oily skin?")
        for (picture in listOf("content://gallery/1", "content://gallery/2")) {
            // An empty stream registered for each URI lets the content resolver open the picked
            // picture.
            shadowOf(activity.contentResolver).registerInputStream(Uri.parse(picture), ByteArrayInputStream(ByteArray(0)))
            click(R.id.btAddPicture)
            // The intent the add button started for a result, which is answered below as the
            // gallery would.
            val pick = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse(picture)))
        }
        expect(2) { view<RecyclerView>(R.id.rvImage).childCount }
        // Clearing the first picture leaves only the second, which is the one sent in "images".
        view<RecyclerView>(R.id.rvImage).getChildAt(0).findViewById<View>(R.id.btClear).performClick()
        expect(1) { count(R.id.rvImage) }
        chooseReason()
        click(R.id.btSubmit)
        expect(1) { server.reports.size }
        assertEquals("[\"content://gallery/2\"]", server.reports[0]["images"].toString())
    }
}
