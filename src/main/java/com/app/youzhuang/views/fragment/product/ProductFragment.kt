/*
 * Product screen: it requests the product whose id came in its arguments and shows the name from
 * the answer. observeData subscribes before loadData sends, so the answer has a listener.
 */
package com.app.youzhuang.views.fragment.product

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

/** A product's page; here it shows the product's name. */
@LayoutId(R.layout.fragment_name)
@ActionBarOptions
class ProductFragment : AppFragment<ConcernViewModel>() {
    companion object {
        /**
         * The id is the single ARGUMENT value that mId reads back.
         */
        fun show(nav: Navigable, idx: Int) = nav.animNavigate(R.id.productFragment, idx.toBundle())
    }

    private val mId: Int by argument()

    override fun loadData() {
        viewModel.productDetail.value = mId
    }

    override fun observeData() {
        super.observeData()
        // Keeps the base error toasts, then shows the name.
        viewModel.productDetailSuccess.observe(this) { tvName.text = it.name }
    }
}
