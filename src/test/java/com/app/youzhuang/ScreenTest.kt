package com.app.youzhuang

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
import stubs.StubServer
import java.time.Duration

/** Opens the app by a link, as a user would, on the stub server's data. */
@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {
    lateinit var server: StubServer
    lateinit var activity: MainActivity

    @Before
    fun startServer() {
        server = StubServer(0).start()
        System.setProperty("api.url", "http://127.0.0.1:${server.port}/")
    }

    @After
    fun stopServer() = server.stop()

    fun open(link: String, user: String?) {
        AppCache.user = user?.let { User(it) }
        activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
    }

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun text(id: Int) = view<TextView>(id).text.toString()

    /** Lets the main thread run until [actual] gives [expected], while the server answers. */
    fun <T> expect(expected: T, actual: () -> T) {
        val end = System.currentTimeMillis() + 5000
        while (actual() != expected && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        assertEquals(expected, actual())
    }

    fun click(id: Int) = view<View>(id).performClick()

    /** The comment row whose text is [content]. */
    fun comment(content: String): View = views(activity.window.decorView).first {
        it.id == R.id.tvContent && (it as TextView).text == content
    }.parent as View

    fun views(root: View): List<View> = listOf(root) + ((root as? ViewGroup)?.let { group ->
        (0 until group.childCount).flatMap { views(group.getChildAt(it)) }
    } ?: listOf())
}
