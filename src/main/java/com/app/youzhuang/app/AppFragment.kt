/*
 * Base screen: it inflates the layout named by @LayoutId, gets the view model whose class is the
 * subclass's type argument, and runs its setup hooks once. The first inflated view is kept in
 * root, so coming back from the back stack reuses it and skips the hooks. Each resume applies
 * @ActionBarOptions, and view-model errors show as toasts.
 */
package com.app.youzhuang.app

import android.os.Bundle
import android.support.core.annotations.LayoutId
import android.support.core.functional.Navigable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.app.youzhuang.annotations.ActionBarOptions
import com.app.youzhuang.viewmodels.AppViewModel
import java.lang.reflect.ParameterizedType

abstract class AppFragment<VM : AppViewModel> : Fragment(), Navigable {
    val appCache = AppCache
    val appEvent = AppEvent

    @Suppress("UNCHECKED_CAST")
    val viewModel: VM by lazy {
        // Requires a direct subclass with a concrete type, e.g. AppFragment<ConcernViewModel>
        // gives ConcernViewModel.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        ViewModelProvider(this).get(type as Class<VM>)
    }

    override val navController get() = NavHostFragment.findNavController(this)

    // The page is built once and kept while the screen is on the back stack.
    private var root: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) =
        root ?: inflater.inflate(javaClass.getAnnotation(LayoutId::class.java)!!.value, container, false)

    override fun onViewCreated(view: View, state: Bundle?) {
        // Hooks run once per instance; views come first, then observers, so the answers to
        // loadData's requests have listeners.
        if (root != null) return
        root = view
        initView()
        observeData()
        setListener()
        onNewArguments(arguments ?: Bundle())
        loadData()
    }

    override fun onResume() {
        super.onResume()
        val options = javaClass.getAnnotation(ActionBarOptions::class.java) ?: return
        requireActivity().actionBar?.apply {
            if (options.visible) show() else hide()
            if (options.title != 0) setTitle(options.title)
            setDisplayHomeAsUpEnabled(options.back)
            setDisplayShowHomeEnabled(options.visibleHome)
        }
    }

    open fun initView() {}
    open fun onNewArguments(args: Bundle) {}
    open fun loadData() {}
    open fun setListener() {}
    open fun observeData() {
        // Overrides call super to keep these toasts.
        viewModel.error.observe(this) { toast(it) }
    }

    /** False when the screen handled the back press itself. */
    open fun onBackPressed() = true

    fun toast(message: String) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
