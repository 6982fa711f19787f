/*
 * Pager adapter with one placeholder image per address, keeping the address as the image's content
 * description. setItems reattaches the adapter, which makes the pager build its pages again.
 */
package com.app.youzhuang.views.pager

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.app.youzhuang.R

/** The picture hosts are out of reach here: each page keeps its address and shows a placeholder. */
class PhotoPager(private val pager: ViewPager) : PagerAdapter() {
    private var items = listOf<String>()

    fun setItems(list: List<String>) {
        items = list
        pager.adapter = this
    }

    override fun getCount() = items.size

    /**
     * instantiateItem returns the page's own view, so identity matches a view to its page.
     */
    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun instantiateItem(container: ViewGroup, position: Int) = ImageView(container.context).apply {
        contentDescription = items[position]
        setImageResource(R.drawable.ic_photo)
        container.addView(this)
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
}
