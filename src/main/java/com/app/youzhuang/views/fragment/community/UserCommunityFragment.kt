/*
 * Screen for a member's posts that shows the nickname it was opened with; the number and nickname
 * travel together as one Pair under ARGUMENT.
 */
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

/** A member's posts; here it shows the member's nickname. */
@LayoutId(R.layout.fragment_name)
@ActionBarOptions
class UserCommunityFragment : AppFragment<ConcernViewModel>() {
    companion object {
        /**
         * e.g. show(nav, 7, nick) packs 7 to nick, which mUser unpacks.
         */
        fun show(nav: Navigable, memNo: Int, nick: String) = nav.animNavigate(R.id.userCommunityFragment, (memNo to nick).toBundle())
    }

    /** Member number to nickname. */
    private val mUser: Pair<Int, String> by argument()

    // Called once from onViewCreated, after the views exist.
    override fun loadData() {
        tvName.text = mUser.second
    }
}
