/*
 * Base class for Robolectric screen tests. Before each test it starts a fresh StubServer and
 * publishes its address in the system property api.url, and it stops the server after the test.
 * open() sets the signed-in user in AppCache and then launches MainActivity with a VIEW intent for
 * a deep link, so it must run after that setup. The other helpers find views by id or by the text
 * they show, and they click, type and answer dialogs. expect() drives the main looper while it
 * waits for the server's answers.
 */
package com.app.youzhuang

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.app.youzhuang.app.AppCache
import com.app.youzhuang.models.User
import com.app.youzhuang.views.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.StubServer
import java.time.Duration

/** Opens the app by a link, as a user would, on the stub server's data. */
@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {
    lateinit var server: StubServer
    lateinit var activity: MainActivity

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, which is read back through server.port.
        server = StubServer(0).start()
        // Set before open() launches any activity.
        System.setProperty("api.url", "http://127.0.0.1:${server.port}/")
    }

    @After
    fun stopServer() = server.stop()

    fun open(link: String, user: String?) {
        // A null name leaves AppCache.user null, i.e. signed out; otherwise the User is built from
        // the name alone.
        AppCache.user = user?.let { User(it) }
        // setup() takes the activity through create, start and resume before it is returned.
        activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
    }

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun text(id: Int) = text(view<View>(id))

    fun text(view: View) = (view as TextView).text.toString()

    /** Lets the main thread run until [actual] gives [expected], while the server answers. */
    fun <T> expect(expected: T, actual: () -> T) {
        // The deadline is 5 seconds of real time.
        val end = System.currentTimeMillis() + 5000
        // An exception from actual, such as a view that is not there yet, counts as not yet
        // matching.
        while (runCatching(actual).getOrNull() != expected && System.currentTimeMillis() < end) {
            // Each round advances the main looper by 20 ms of virtual time and sleeps 5 ms of real
            // time, so the server thread can answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        // actual is called once more here, so a value that never matched, or a lambda that still
        // throws, fails the test.
        assertEquals(expected, actual())
    }

    fun click(id: Int) = view<View>(id).performClick()

    fun count(id: Int = R.id.rvComment) = view<RecyclerView>(id).adapter!!.itemCount

    /** The view that shows [text]. */
    fun find(text: String) = views(activity.window.decorView).first { it is TextView && it !is EditText && it.text.toString() == text }

    /** The comment or reply that says [content]. */
    fun row(content: String) = find(content).parent as View

    /**
     * row() is the parent of the first view showing the content, so a button is looked up within
     * that comment's or reply's own row.
     */
    fun tap(content: String, button: Int) = row(content).findViewById<View>(button).performClick()

    /**
     * Counts the reply views under the comment, as loaded so far.
     */
    fun replies(content: String) = row(content).findViewById<ViewGroup>(R.id.layoutReplies).childCount

    /** The text of the comment that [reply] shows under. */
    fun under(reply: String) = text((row(reply).parent.parent as View).findViewById(R.id.tvContent))

    fun shown(id: Int) = view<View>(id).visibility == View.VISIBLE

    /**
     * Sends as the keyboard's send key would.
     */
    fun send(text: String) = view<EditText>(R.id.etComment).run {
        setText(text)
        onEditorAction(EditorInfo.IME_ACTION_SEND)
    }

    /** Says yes to the dialog on screen. */
    fun confirm() = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /**
     * The current destination of the NavHostFragment in navHost, compared with ids from the
     * navigation graph.
     */
    fun destination() = (activity.supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment)
        .navController.currentDestination!!.id

    /**
     * Walks depth-first with each parent before its children, so find() returns the first match in
     * that order and throws if none.
     */
    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: listOf())
}
