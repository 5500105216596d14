/*
 * Stand-in for com.truizlop:sectionedrecyclerview (which no registry here serves), written from its
 * one caller: a RecyclerView adapter that shows each section as a header row with its title,
 * followed by that section's rows.
 */
package com.truizlop.sectionedrecyclerview

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView

abstract class SimpleSectionedAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    protected abstract fun getSectionCount(): Int
    protected abstract fun getItemCountForSection(section: Int): Int
    protected abstract fun getSectionHeaderTitle(section: Int): String
    protected abstract fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): VH
    protected abstract fun onBindItemViewHolder(holder: VH, section: Int, position: Int)

    private class HeaderViewHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    /** The section and the position within it of an adapter position; -1 for a header row. */
    private fun locate(position: Int): Pair<Int, Int> {
        var first = 0
        for (section in 0 until getSectionCount()) {
            val rows = 1 + getItemCountForSection(section)
            if (position < first + rows) return section to position - first - 1
            first += rows
        }
        throw IndexOutOfBoundsException("No row at $position")
    }

    override fun getItemCount() = (0 until getSectionCount()).sumOf { 1 + getItemCountForSection(it) }

    override fun getItemViewType(position: Int) = if (locate(position).second < 0) HEADER else ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == HEADER) HeaderViewHolder(TextView(parent.context).apply { setPadding(16, 24, 16, 8) })
        else onCreateItemViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (section, row) = locate(position)
        if (holder is HeaderViewHolder) {
            holder.title.text = getSectionHeaderTitle(section)
        } else {
            @Suppress("UNCHECKED_CAST")
            onBindItemViewHolder(holder as VH, section, row)
        }
    }

    private companion object {
        const val HEADER = 0
        const val ITEM = 1
    }
}
