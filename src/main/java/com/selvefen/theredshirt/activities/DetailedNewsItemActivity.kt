/*
 * Shows one news item, fetched by the id passed in the intent extras, on a right-to-left screen
 * with admin-only menu actions. onCreate starts the fetch and stores the result in newsItem. The
 * menu actions read newsItem and teamId, so they do nothing until that fetch has succeeded.
 * onCreateOptionsMenu looks up the signed-in user and shows the admin group only for the ADMIN
 * role. Subscriptions collected in disposables are disposed in onDestroy.
 */
package com.selvefen.theredshirt.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.format.DateFormat
import android.util.Patterns
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.selvefen.theredshirt.R
import com.selvefen.theredshirt.app.RSApplication
import com.selvefen.theredshirt.model.entities.NewsItem
import com.selvefen.theredshirt.model.entities.UserRole
import com.selvefen.theredshirt.model.services.NewsService
import com.selvefen.theredshirt.services.RSFirebaseMessagingService

import io.reactivex.disposables.CompositeDisposable

class DetailedNewsItemActivity : AppCompatActivity() {

    /**
     * Null until the fetch in onCreate succeeds; the send-notification and mark-ignore actions
     * return false while it is null.
     */
    var newsItem : NewsItem? = null
    /**
     * Read from the extras and may be null, in which case both admin actions return false; it also
     * forms the notification topic.
     */
    private var teamId: String? = null
    /**
     * Pattern for android DateFormat, where kk is the hour of day from 1 to 24, so a midnight
     * publish time shows as 24:00 rather than 00:00.
     */
    val ITEM_PUBLISH_DATE_FORMAT = "dd/MM/yyyy, kk:mm"
    /**
     * Collects the item fetch and the user lookup so onDestroy can dispose both together.
     */
    private val disposables = CompositeDisposable()


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detailed_news_item)

        // Forces right-to-left layout on the whole window, matching the Hebrew text set below.
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL

        // extras!! throws if the activity was started without extras; a missing id key yields an
        // empty string, which is still passed to fetchNewsItem.
        val itemId = intent.extras!!.getString(getString(R.string.news_item_id), "")

        teamId = intent.extras!!.getString(getString(R.string.team_id), null)

        val progressBar = findViewById<ProgressBar>(R.id.detailed_news_progress_bar)
        // Shown before the fetch and hidden only in the success callback; the error callback
        // leaves it visible.
        progressBar.visibility = View.VISIBLE

        val newsService = NewsService()

        // The success callback fills every view and enables the full-article button; the error
        // callback only shows a short toast.
        val disposable = newsService
                .fetchNewsItem(itemId)
                .subscribe(
                        { item ->

                            // Hide Progress Bar
                            progressBar.visibility = View.GONE

                            // Set news item
                            newsItem = item

                            //Set the button click listener
                            val fullArticleBtn = findViewById<Button>(R.id.btn_full_article)
                            // The button becomes visible only after a successful fetch, so it
                            // cannot be pressed before an item exists.
                            fullArticleBtn.visibility = View.VISIBLE
                            fullArticleBtn.setOnClickListener {
                                // Opens WebViewActivity only when the url matches the WEB_URL
                                // pattern; any other value shows a short error toast instead.
                                if (Patterns.WEB_URL.matcher(item.url).matches()) {
                                    val intent = Intent(this, WebViewActivity::class.java)
                                    intent.putExtra("url", item.url)
                                    startActivity(intent)
                                } else {
                                    Toast.makeText(
                                            this,
                                            "אירעה שגיאה, לא ניתן להציג כתבה זו כרגע.",
                                            Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }

                            //Init news title, and subtitle and set views content
                            findViewById<TextView>(R.id.tv_title).text = item.title
                            findViewById<TextView>(R.id.tv_description).text = item.subtitle
                            // A non-empty author puts the name and a comma after the prefix; a
                            // null or empty author leaves the bare prefix, so the source name
                            // follows it directly.
                            val author: String =
                                    if (item.author?.isNotEmpty() == true) "מאת ${item.author}, " else "מאת "
                            findViewById<TextView>(R.id.tv_subtitle).text =
                                    "$author${item.sourceName} ב - ${DateFormat.format(
                                            ITEM_PUBLISH_DATE_FORMAT,
                                            item.publishTime
                                    )}"
                            // Glide loads the item image into iv_image, tied to this activity's
                            // lifecycle.
                            Glide.with(this).load(item.imageUrl)
                                    .into(findViewById<ImageView>(R.id.iv_image))
                        },
                        {
                            Toast.makeText(this, "אירעה שגיאה", Toast.LENGTH_SHORT).show()
                        })
        disposables.add(disposable)
    }

    override fun onResume() {
        super.onResume()
        // Obtain the FirebaseAnalytics instance.
        val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // Set the user's current screen
        mFirebaseAnalytics.setCurrentScreen(this, "DetailedNewsItem", null)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposing stops pending callbacks from touching the views of a destroyed activity.
        disposables.dispose()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.detailed_news_item, menu)

        // With no signed-in user the lookup is skipped, and the admin group keeps the visibility
        // set in the menu resource.
        val currentUser =
                FirebaseAuth.getInstance().currentUser
        currentUser?.uid?.let { uid ->
            val application: RSApplication = application as RSApplication
            val disposable =
                    application
                            .mUserService
                            .fetchUser(uid)
                            .subscribe(
                                    {
                                        // Only UserRole.ADMIN shows the admin_menu group; every
                                        // other role hides it. This runs after the menu was
                                        // already returned, changing the inflated menu in place.
                                        val isAdmin = it.getUserRole() == UserRole.ADMIN
                                        menu.setGroupVisible(R.id.admin_menu, isAdmin)
                                    },
                                    {
                                        Toast.makeText(this, "אירעה שגיאה",
                                                Toast.LENGTH_SHORT
                                        )
                                                .show()
                                    }
                            )
            disposables.add(disposable)
        }

        // Returns true at once so the menu is displayed; admin visibility is applied later, when
        // fetchUser emits.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_back -> {
                onBackPressed()
                return true
            }
            R.id.action_send_notification -> {
                // Each required value bails out with false: the item must be loaded and have an
                // id, and teamId must be present.
                val news = newsItem ?: return false
                val newsId = news.id ?: return false
                val teamId = teamId ?: return false
                // The topic is the team id with _news appended; a team id of 12 gives the topic
                // 12_news.
                val topic = "${teamId}_news"
                // The payload carries the NEWS notification type as a string, plus the item id.
                val data = mapOf<String, String>(
                        "not_type" to RSFirebaseMessagingService.NotificationType.NEWS.value.toString(),
                        "news_item_id" to newsId)
                val application: RSApplication = application as RSApplication
                // Title and image come from the loaded item, and the second argument is passed as
                // null. After this branch, control continues to the superclass call at the end.
                application.mNotificationsService.sendNotification(
                        topic, null, news.title, news.imageUrl, data)
            }
            R.id.action_mark_ignore -> {
                val item = newsItem ?: return false
                val teamId = teamId ?: return false
                val progressBar = findViewById<ProgressBar>(R.id.detailed_news_progress_bar)
                progressBar.visibility = View.VISIBLE

                val application: RSApplication = application as RSApplication
                // On completion the progress bar is hidden and the screen closes via
                // onBackPressed. On error the bar is hidden, a long toast is shown and the screen
                // stays open. The request is disposed with the screen.
                disposables.add(application
                        .mNewsService
                        .ignoreNewsItem(item, teamId)
                        .doOnError {
                            val prgBar = findViewById<ProgressBar>(R.id.detailed_news_progress_bar)
                            prgBar.visibility = View.GONE
                            Toast.makeText(
                                    this,
                                    getString(R.string.an_error_has_occured),
                                    Toast.LENGTH_LONG
                            ).show()
                        }
                        .doOnComplete {
                            val prgBar = findViewById<ProgressBar>(R.id.detailed_news_progress_bar)
                            prgBar.visibility = View.GONE
                            onBackPressed()
                        }
                        .subscribe({}, {}))
                return true
            }
        }
        // Ids not handled above, and the send-notification branch, reach the superclass handler.
        return super.onOptionsItemSelected(item)
    }
}
