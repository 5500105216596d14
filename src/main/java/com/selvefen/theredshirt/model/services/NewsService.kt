/*
 * Streams news items from the Firestore "news_items" collection as RxJava observables backed by
 * live snapshot listeners, so every server-side change emits the current result again. Items are
 * linked to teams through a related_to map of team id to number. A positive number marks the item
 * as relevant to that team and sets its rank. ignoreNewsItem writes -1 for a team, which drops the
 * item from that team's query. Disposing a subscriber removes its listener.
 */
package com.selvefen.theredshirt.model.services

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import com.selvefen.theredshirt.model.entities.NewsItem
import io.reactivex.Observable

class NewsService : NewsServiceType {
    private val collection = FirebaseFirestore.getInstance().collection("news_items")

    override fun fetchNewsItems(teamId: String): Observable<List<NewsItem>> {
        return Observable.create {
            emitter ->
                val key = "related_to.$teamId"
                // Items marked ignored (-1) or lacking this team fail the > 0 filter; Firestore
                // also requires the first orderBy to be on the inequality field, so the ranking
                // uses the same key, highest first.
                val registration = collection
                        .whereGreaterThan(key, 0)
                        .orderBy(key, Query.Direction.DESCENDING)
                        .addSnapshotListener { snapshot, firebaseFirestoreException ->
                            if (snapshot != null) {
                                emitter.onNext(snapshot.documents.map {
                                    // The document id is not a stored field, so it is copied onto
                                    // the entity; ignoreNewsItem relies on that id to write back.
                                    it.toObject(NewsItem::class.java)!!.apply { id = it.id }
                                })
                            } else if (firebaseFirestoreException != null) {
                                // Errors arrive only when no snapshot is given, and onError ends
                                // the stream.
                                emitter.onError(firebaseFirestoreException)
                            }
                        }
                emitter.setCancellable { registration.remove() }
        }
    }

    override fun fetchNewsItem(id: String) : Observable<NewsItem> {
        return Observable.create {
            emitter ->
                val registration = collection.document(id)
                        .addSnapshotListener { snapshot, firebaseFirestoreException ->
                            if (snapshot != null) {
                                // A missing document ends the stream with an error.
                                val item = snapshot.toObject(NewsItem::class.java)
                                        ?: return@addSnapshotListener emitter.onError(Exception("Document not found"))
                                emitter.onNext(item.apply { this.id = snapshot.id })
                            } else if (firebaseFirestoreException != null) {
                                emitter.onError(firebaseFirestoreException)
                            }
                        }
                emitter.setCancellable { registration.remove() }
        }
    }

    fun ignoreNewsItem(newsItem: NewsItem, teamId : String) : Observable<Void?> {
        return Observable.create {
            emitter ->
                newsItem.id?.let { key ->
                    // mark the item as ignored for this team
                    val relatedTo = newsItem.relatedTo as HashMap<String, Int>
                    // For a team entry of 5, this becomes -1, so the item no longer matches the >
                    // 0 query in fetchNewsItems.
                    relatedTo[teamId] = -1
                    newsItem.relatedTo = relatedTo
                    // A merge write leaves fields absent from the entity untouched on the server.
                    collection.document(key)
                            .set(newsItem, SetOptions.merge())
                            .addOnCompleteListener { task ->
                                task.exception?.let {
                                    emitter.onError(it)
                                } ?: run {
                                    // Success emits no value and only completes, so the Void?
                                    // element type is never produced.
                                    emitter.onComplete()
                                }
                            }
                }
        }
    }

}
