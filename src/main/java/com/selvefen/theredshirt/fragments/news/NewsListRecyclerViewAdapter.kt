/*
 * Shows news items in a RecyclerView, giving the first row its own layout and the rest a regular
 * one. Each row gets the title, a subtitle of source name plus a relative publish-time suffix, and
 * an image loaded through the supplied Glide RequestManager. The bound item is stored in the row
 * view's tag, so one shared click listener can pass it to the fragment's listener. updateItems
 * swaps in a whole new list and redraws every row.
 */
package com.selvefen.theredshirt.fragments.news

import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.RequestManager
import com.selvefen.theredshirt.R
import com.selvefen.theredshirt.model.entities.NewsItem

import java.util.Date
import java.util.TimeZone

class NewsListRecyclerViewAdapter(
    private var mValues: List<NewsItem>,
    private val mGlide: RequestManager,
    private val mListener: NewsListFragment.OnListFragmentInteractionListener?)
: RecyclerView.Adapter<NewsListRecyclerViewAdapter.ViewHolder>() {

  private val mOnClickListener: View.OnClickListener

  init {
    // Reads the item from the tag that onBindViewHolder sets; with a null listener, clicks do
    // nothing.
    mOnClickListener = View.OnClickListener { v ->
      val item = v.tag as NewsItem
      mListener?.onListFragmentInteraction(item)
    }
  }

  fun updateItems(items: List<NewsItem>) {
    mValues = items
    // The list is replaced rather than diffed, so every row is rebound.
    notifyDataSetChanged()
  }

  /**
   * Only position 0 uses the top layout, whatever the list holds.
   */
  override fun getItemViewType(position: Int): Int
      = if (position == 0) {NewsListViewType.TOP.ordinal}
        else {NewsListViewType.REGULAR.ordinal}

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val layoutId = if(viewType == NewsListViewType.TOP.ordinal){R.layout.fragment_newslist_top_item} else {R.layout.fragment_newslist_item}
    val view = LayoutInflater.from(parent.context)
        .inflate(layoutId, parent, false)
    return ViewHolder(view)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val item = mValues[position]
    holder.mTitle.text = item.title
    val subtitle = "פורסם ב - ${item.sourceName}" + getTimeDiffFromNow(item.publishTime)
    holder.mSubtitle.text = subtitle

    mGlide.load(item.imageUrl)
        .into(holder.mImage)

    with(holder.mView) {
      tag = item
      setOnClickListener(mOnClickListener)
    }
  }

  override fun getItemCount(): Int = mValues.size

  private fun getTimeDiffFromNow(date: Date) : String {
    val currentDate = Date()
    // Integer division truncates; 119 minutes gives diffMinutes 119 and diffHours 1.
    val diffMinutes = (currentDate.time - date.time) / DateUtils.MINUTE_IN_MILLIS
    val diffHours = diffMinutes / 60
    val isToday = DateUtils.isToday(date.time)
    if (isToday) {
      if (diffHours > 0) {
        // Items from 60 to 119 minutes ago get the single-hour wording; 120 minutes or more shows
        // the hour count.
        return if(diffHours > 1) " לפני $diffHours שעות" else " לפני שעה"
      } else {
        return if(diffMinutes > 1) " לפני $diffMinutes דקות" else " לפני דקה"
      }
    } else {
      // If adding one day lands on today, the item was published on yesterday's local date, even
      // if that was under an hour ago.
      if (DateUtils.isToday(date.time + DateUtils.DAY_IN_MILLIS)) {
        return " אתמול"
      } else {
        // Older items show calendar days in the local zone, so late two days ago is 2 even under
        // 48 hours.
        val zone = TimeZone.getDefault()
        val diffDays = (currentDate.time + zone.getOffset(currentDate.time)) / DateUtils.DAY_IN_MILLIS -
            (date.time + zone.getOffset(date.time)) / DateUtils.DAY_IN_MILLIS
        return " לפני $diffDays ימים"
      }
    }
  }
  inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
    val mImage: ImageView = mView.findViewById(R.id.iv_thumb)
    val mTitle: TextView = mView.findViewById(R.id.tv_title)
    val mSubtitle: TextView = mView.findViewById(R.id.tv_subtitle)
  }

  enum class NewsListViewType { TOP, REGULAR }
}
