package com.selvefen.theredshirt.fragments.news

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.selvefen.theredshirt.R
import com.selvefen.theredshirt.app.RSApplication
import com.selvefen.theredshirt.model.entities.NewsItem
import io.reactivex.disposables.CompositeDisposable

class NewsListFragment : Fragment() {

  /**
   * Never changed here, so the list always uses a linear layout.
   */
  private var columnCount = 1
  private var listener: OnListFragmentInteractionListener? = null
  private var teamId: String? = null
  private val disposables = CompositeDisposable()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Reads the team id under the same string-resource key that newInstance writes.
    arguments?.let {
      // Get the teamId from the bundle
      teamId = it.getString(getString(R.string.team_id))
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_newslist_list, container, false)
    // Without a team id nothing is fetched and the empty layout is returned as is.
    if(teamId == null) return view

    // Set the adapter
    if (view is RecyclerView) {

      // Return, if activity is null
      val activity = activity ?: return view

      with(view) {
        layoutManager = if (columnCount <= 1) {
          LinearLayoutManager(context)
        } else {
          GridLayoutManager(context, columnCount)
        }

        // Start with an empty list
        adapter = NewsListRecyclerViewAdapter(ArrayList(), Glide.with(this@NewsListFragment), listener)

        // Get the news service
        val newsService = (activity.application as RSApplication).mNewsService

        // Fetch the news items of the team, until the fragment is destroyed
        disposables.add(newsService.fetchNewsItems(teamId!!)
            .subscribe({ newsItems ->
              (this.adapter as NewsListRecyclerViewAdapter).updateItems(newsItems)
            }, {
              // Failed fetching the data, show a toast message
              Toast.makeText(activity, "אירעה שגיאה", Toast.LENGTH_SHORT).show()
            }))
      }
    }
    return view
  }

  override fun onResume() {
    super.onResume()

    // Return, if context is null, or the activity is null
    val context = this.context ?: return
    val activity = activity ?: return

    // Reports this screen to analytics each time it becomes visible, and only while attached to an
    // activity.
    FirebaseAnalytics.getInstance(context).setCurrentScreen(activity,
        "NewsList",
        null)
  }

  override fun onDestroy() {
    super.onDestroy()
    disposables.dispose()
  }

  /**
   * The host must implement OnListFragmentInteractionListener. Attaching to any other context
   * throws.
   */
  override fun onAttach(context: Context) {
    super.onAttach(context)
    if (context is OnListFragmentInteractionListener) {
      listener = context
    } else {
      throw RuntimeException("$context must implement OnListFragmentInteractionListener")
    }
  }

  override fun onDetach() {
    super.onDetach()
    // Cleared so the fragment does not keep a reference to a detached activity.
    listener = null
  }

  /**
   * This interface must be implemented by activities that contain this
   * fragment to allow an interaction in this fragment to be communicated
   * to the activity.
   */
  interface OnListFragmentInteractionListener {
    fun onListFragmentInteraction(item: NewsItem?)
  }

  companion object {

    @JvmStatic
    fun newInstance(context: Context, teamId: String): NewsListFragment {
      val args = Bundle()
      args.putString(context.getString(R.string.team_id), teamId)
      val fragment = NewsListFragment()
      fragment.arguments = args
      return fragment
    }
  }
}
