/*
 * Shows the standings for one team id, passed in the arguments, as a sectioned list. newInstance
 * stores the id under a key taken from a string resource, and onCreate reads it back with the same
 * key. onCreateView inflates the list, sets an empty adapter and fills it when the standings
 * request returns. The host must implement the listener interface, which onAttach checks, so the
 * listener exists before it is handed to the adapter.
 */
package com.selvefen.theredshirt.fragments.standings

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.selvefen.theredshirt.R
import com.selvefen.theredshirt.model.entities.StandingsEntry
import com.selvefen.theredshirt.model.services.StandingsService
import io.reactivex.disposables.CompositeDisposable

/**
 * A fragment representing a list of Items.
 *
 * Activities containing this fragment MUST implement the
 * [StandingsFragment.OnListFragmentInteractionListener] interface.
 */
class StandingsFragment : Fragment() {

    /**
     * Picks the layout manager below: 1 or less gives a single-column list, any higher value gives
     * a grid with that many columns.
     */
    private var columnCount = 1
    /**
     * Set only in onCreate from the arguments; it stays null when no id was passed, and then no
     * request is made.
     */
    private var teamId: String? = null
    private var listener: OnListFragmentInteractionListener? = null
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            teamId = it.getString(getString(R.string.team_id))
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_standings_list, container, false)

        // Without a team id the bare layout is returned, with no adapter and no request.
        teamId ?: return view

        // When draws cannot happen, the header drops its draw column and the title takes weight 6.
        // The adapter does the same to each row, so the header and the cells stay aligned.
        if (!resources.getBoolean(R.bool.isDrawPossibleResult)) {
            view.findViewById<TextView>(R.id.team_drawn).visibility = View.GONE
            val titleView = view.findViewById<TextView>(R.id.team_title)
            val layoutParams = titleView.layoutParams
            if (layoutParams is LinearLayout.LayoutParams) {
                layoutParams.weight = 6f
            }
            titleView.layoutParams = layoutParams

        }
        // Set the adapter
        with(view.findViewById<RecyclerView>(R.id.list)) {
            layoutManager = when {
                columnCount <= 1 -> LinearLayoutManager(context)
                else -> GridLayoutManager(context, columnCount)
            }

            val service = StandingsService()
            // Starts with an empty list, so rows appear only after the request below delivers
            // data.
            adapter = StandingsRecyclerViewAdapter(ArrayList(), Glide.with(this@StandingsFragment), listener)
            // Disposed in onDestroy, so no callback runs once the fragment is gone.
            disposables.add(service.fetchStandings(teamId!!)
                    .subscribe({ data ->

                        if (data.isNotEmpty()) {
                            // Only the first element of the result is used, and its sections
                            // replace the adapter's whole list. An empty result leaves the list
                            // empty, and an error shows a short toast instead.
                            data.first().let {
                                (adapter as StandingsRecyclerViewAdapter).updateItems(it.sections)
                            }
                        }
                    }, { err ->
                        Toast.makeText(activity, "אירעה שגיאה", Toast.LENGTH_SHORT).show()
                    }))
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        context?.let {
            activity?.let {
                // The screen name is reported only when both context and activity are non-null.
                FirebaseAnalytics.getInstance(context!!).setCurrentScreen(activity!!, "Standings", null)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the interface fails here at attach time, before any row can be clicked.
        if (context is OnListFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment keeps no reference to the activity after it detaches.
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(item: StandingsEntry?)
    }

    companion object {

        @JvmStatic
        fun newInstance(context: Context, teamId: String): StandingsFragment {
            val fragment = StandingsFragment()
            val bundle = Bundle()
            // The key comes from a string resource, which is why a context is needed; onCreate
            // reads the id back with this same key.
            bundle.putString(context.getString(R.string.team_id), teamId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
