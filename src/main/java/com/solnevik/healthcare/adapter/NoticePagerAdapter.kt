/*
 * Holds ready-made Fragment instances and returns them from createFragment rather than building
 * new ones. getItemId and containsItem both use the fragment's identity hash, so after
 * notifyDataSetChanged FragmentStateAdapter can tell which pages are gone and remove their
 * fragments.
 */
package com.solnevik.healthcare.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The home pager's pages, one fragment per contact. Each page is identified by its fragment, so a
 * new list or a removed page drops the old fragments.
 */
class NoticePagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    val fragments: MutableList<Fragment> = ArrayList()

    fun setFragments(list: List<Fragment>) {
        fragments.clear()
        fragments.addAll(list)
        notifyDataSetChanged()
    }

    fun removeFragment(position: Int) {
        // An index outside the list throws IndexOutOfBoundsException.
        fragments.removeAt(position)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]

    override fun getItemId(position: Int): Long = System.identityHashCode(fragments[position]).toLong()

    override fun containsItem(itemId: Long): Boolean =
        fragments.any { System.identityHashCode(it).toLong() == itemId }
}
