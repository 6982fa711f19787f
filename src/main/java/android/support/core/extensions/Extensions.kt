/*
 * Helpers for screens: lambda observers for LiveData, one serializable value packed into a Bundle
 * under ARGUMENT and read back by a fragment, and soft-keyboard toggling.
 */
package android.support.core.extensions

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import java.io.Serializable
import kotlin.properties.ReadOnlyProperty

/** The bundle key of a screen's single argument; the links' `{id}` lands under it too. */
const val ARGUMENT = "id"

fun <T> LiveData<T>.observe(owner: LifecycleOwner, function: (T?) -> Unit) =
    observe(owner, Observer { function(it) })

/**
 * The value must be Serializable or the cast throws; Pair, Int and String are.
 */
fun Pair<String, Any>.toBundle() = Bundle().apply { putSerializable(first, second as Serializable) }

fun Any.toBundle() = (ARGUMENT to this).toBundle()

/**
 * The cast is unchecked, so a wrong T fails only where the value is used; requireArguments throws
 * when no arguments were set.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <T> argument() = ReadOnlyProperty<Fragment, T> { fragment, _ -> fragment.requireArguments()[ARGUMENT] as T }

fun View.showKeyboard(show: Boolean) {
    val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    if (show) manager.showSoftInput(this, 0) else manager.hideSoftInputFromWindow(windowToken, 0)
}
