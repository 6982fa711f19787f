package com.app.youzhuang.views.fragment.community

import android.support.core.annotations.LayoutId
import android.support.core.extensions.argument
import android.support.core.extensions.toBundle
import android.support.core.functional.Navigable
import com.app.youzhuang.R
import com.app.youzhuang.annotations.ActionBarOptions
import com.app.youzhuang.app.AppFragment
import com.app.youzhuang.extensions.animNavigate
import com.app.youzhuang.viewmodels.ConcernViewModel
import kotlinx.android.synthetic.main.fragment_name.*

/** The posts on a topic; here it shows the topic searched for. */
@LayoutId(R.layout.fragment_name)
@ActionBarOptions
class SearchTopicFragment : AppFragment<ConcernViewModel>() {
    companion object {
        fun show(nav: Navigable, arg: Pair<Boolean, String>) = nav.animNavigate(R.id.searchTopicFragment, arg.toBundle())
    }

    /** The flag the caller passes, to the topic. */
    private val mArg: Pair<Boolean, String> by argument()

    override fun loadData() {
        tvName.text = mArg.second
    }
}
