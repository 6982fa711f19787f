/*
 * Fade-animated navigation, going back or finishing the activity, and visibility helpers where
 * hidden means GONE.
 */
package com.app.youzhuang.extensions

import android.os.Bundle
import android.support.core.functional.Navigable
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions

fun Navigable.animNavigate(id: Int, args: Bundle? = null) = navController.navigate(
    id, args, NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setPopExitAnim(android.R.anim.fade_out).build()
)

/** Goes back a screen, or closes the page when it is the only one. */
fun <T> T.navigateUp() where T : Fragment, T : Navigable {
    if (!navController.popBackStack()) requireActivity().finish()
}

fun View.show() { visibility = View.VISIBLE }

fun View.hide() { visibility = View.GONE }

/**
 * Lets a condition drive visibility, e.g. hasMore.show(button).
 */
fun Boolean.show(view: View) = if (this) view.show() else view.hide()
