/*
 * Feeds standings sections to a sectioned RecyclerView, where each section shows a header with its
 * name and then one row per entry. The fragment creates the adapter empty and later calls
 * updateItems, which swaps the whole list. Binding fills a row from its entry and reads two
 * boolean resources: one decides whether the draw column shows, and the other picks the
 * score-difference format. Each row is tagged with its entry, so a single shared click listener
 * can pass that entry to the host.
 */
package com.selvefen.theredshirt.fragments.standings

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.RequestManager
import com.selvefen.theredshirt.R
import com.selvefen.theredshirt.model.entities.StandingsEntry
import com.selvefen.theredshirt.model.entities.StandingsSection
import com.truizlop.sectionedrecyclerview.SimpleSectionedAdapter

import me.grantland.widget.AutofitTextView

/**
 * [RecyclerView.Adapter] that can display a [StandingsEntry] and makes a call to the
 * specified [StandingsFragment.OnListFragmentInteractionListener].
 */
class StandingsRecyclerViewAdapter(
        private var mValues: List<StandingsSection>,
        private val mGlide: RequestManager,
        private val mListener: StandingsFragment.OnListFragmentInteractionListener?
) : SimpleSectionedAdapter<StandingsRecyclerViewAdapter.ViewHolder>() {

    /**
     * One listener is shared by every row; it learns which entry was clicked from the view tag set
     * during binding.
     */
    private val mOnClickListener: View.OnClickListener

    init {

        mOnClickListener = View.OnClickListener { v ->
            val item = v.tag as StandingsEntry
            // Notify the active callbacks interface (the activity, if the
            // fragment is attached to one) that an item has been selected.
            mListener?.onListFragmentInteraction(item)
        }
    }

    /**
     * Replaces the list outright rather than merging, so notifyDataSetChanged redraws every header
     * and row.
     */
    fun updateItems(items: List<StandingsSection>) {
        mValues = items
        notifyDataSetChanged()
    }

    override fun getSectionHeaderTitle(section: Int): String {
        return mValues[section].name
    }

    override fun getSectionCount(): Int {
        return mValues.size
    }

    override fun getItemCountForSection(section: Int): Int {
        return mValues[section].entries.size
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): StandingsRecyclerViewAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_standings_cell, parent, false)
        return ViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: StandingsRecyclerViewAdapter.ViewHolder, section: Int, position: Int) {
        // The sectioned base adapter supplies section, which indexes mValues, and position, which
        // indexes that section's entries, both within the counts reported above.
        val item = mValues[section].entries[position]
        holder.positionView.text = item.position.toString()
        holder.name.text = item.name
        holder.played.text = item.played.toString()
        holder.wins.text = item.won.toString()
        holder.draws.text = item.draw.toString()
        holder.losses.text = item.lost.toString()
        // Read on every bind. Because rows are recycled, the draw visibility is set in both cases.
        // Without draws the team block takes weight 6, matching the header the fragment adjusts.
        val isDrawPossibleResult = holder.mView.resources.getBoolean(R.bool.isDrawPossibleResult)
        holder.draws.visibility = if (isDrawPossibleResult) View.VISIBLE else View.GONE
        if (!isDrawPossibleResult) {
            val layoutParams = holder.teamLayout.layoutParams
            if (layoutParams is LinearLayout.LayoutParams) {
                layoutParams.weight = 6f
            }
            holder.teamLayout.layoutParams = layoutParams

        }
        // When showRawScoreDiff is true, the raw text is shown as it is; otherwise the numeric
        // ratio is turned into text.
        holder.scoreDiff.text = when (holder.mView.resources.getBoolean(R.bool.showRawScoreDiff)) {
            true -> item.ratioRaw
            else -> item.ratio.toString()
        }
        holder.points.text = item.points.toString()

        // Glide loads the logo into the row's ImageView, which may belong to a recycled row.
        mGlide.load(item.logoUrl).into(holder.logo)

        with(holder.mView) {
            // The tag ties the row to its entry so the shared click listener can read it back.
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    /**
     * Looks up each child view once, when the holder is created, so binding only has to set
     * values.
     */
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val teamLayout: LinearLayout = mView.findViewById(R.id.team_layout)
        val logo: ImageView = mView.findViewById(R.id.iv_logo)
        val positionView: TextView = mView.findViewById(R.id.tv_position)
        val name: TextView = mView.findViewById<AutofitTextView>(R.id.tv_name)
        val played: TextView = mView.findViewById(R.id.tv_played)
        val wins: TextView = mView.findViewById(R.id.tv_wins)
        val draws: TextView = mView.findViewById(R.id.tv_draws)
        val losses: TextView = mView.findViewById(R.id.tv_losses)
        val scoreDiff: TextView = mView.findViewById(R.id.tv_score_difference)
        val points: TextView = mView.findViewById(R.id.tv_points)

    }
}
