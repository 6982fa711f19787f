/*
 * Hosts the navigation graph, routes back presses and the up arrow through the shown screen, and
 * passes a gallery pick on as AppEvent.refreshImage.
 */
package com.app.youzhuang.views.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.FragmentActivity
import com.app.youzhuang.R
import com.app.youzhuang.app.AppEvent
import com.app.youzhuang.app.AppFragment

class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    override fun onBackPressed() {
        val host = supportFragmentManager.findFragmentById(R.id.navHost)!!
        // The system back runs unless the shown screen is an AppFragment whose onBackPressed
        // returns false.
        if ((host.childFragmentManager.primaryNavigationFragment as? AppFragment<*>)?.onBackPressed() != false) {
            super.onBackPressed()
        }
    }

    /**
     * Only the up arrow is handled here; it acts as back.
     */
    override fun onOptionsItemSelected(item: MenuItem) =
        if (item.itemId == android.R.id.home) true.also { onBackPressed() } else super.onOptionsItemSelected(item)

    /** A picture picked from the gallery (see PhotoPickerDialog). */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick brings no data; the request code is not checked.
        val picture = data?.data ?: return
        if (resultCode == RESULT_OK) AppEvent.refreshImage.value = listOf(picture.toString())
    }
}
