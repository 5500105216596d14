/*
 * Streams fixtures from the Firestore fixtures collection as live Observables, either a page of a
 * team's fixtures or a single fixture by id. Each method attaches a snapshot listener on
 * subscription, so later changes to matching documents emit again. Each document is converted to
 * Fixture and given its Firestore id. A null snapshot forwards the listener's exception to
 * onError, and a missing fixture passes an error too. Disposing removes the listener.
 */
package com.selvefen.theredshirt.model.services

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Query
import com.selvefen.theredshirt.model.entities.Fixture
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.Date

class FixturesService : FixturesServiceType {

    private val collection: CollectionReference = FirebaseFirestore.getInstance().collection("fixtures")

    /**
     * A null after starts from the newest fixture; otherwise its epoch seconds mark where the page
     * resumes.
     */
    override fun fetchFixtures(teamId: String, after: Date?): Observable<List<Fixture>> {
        return Observable.create { emitter: ObservableEmitter<List<Fixture>> ->
            val relatedTo = "related_to.$teamId"
            // Only documents with a positive value under related_to.<teamId> match, and ordering
            // descending returns the newest ten first.
            val query = collection.whereGreaterThan(relatedTo, 0).orderBy(relatedTo, Query.Direction.DESCENDING).limit(10)
            // Timestamps are stored in seconds
            val registration = (if (after != null) query.startAfter(after.time / 1000) else query).addSnapshotListener { snapshot, exception ->
                snapshot?.apply {
                    // An empty page completes the stream, so there are no further fixtures past
                    // the given date.
                    if (documents.size == 0) {
                        emitter.onComplete()
                    } else {
                        val list = documents.map { document ->
                            val result = document.toObject(Fixture::class.java)!!
                            result.id = document.id
                            result
                        }
                        emitter.onNext(list)
                    }
                } ?: exception?.apply { emitter.onError(this) }
            }
            emitter.setCancellable { registration.remove() }
        }
    }

    override fun fetchFixture(id: String): Observable<Fixture> {
        return Observable.create { emitter: ObservableEmitter<Fixture> ->
            val registration = collection.document(id).addSnapshotListener { documentSnapshot: DocumentSnapshot?, exception: FirebaseFirestoreException? ->
                documentSnapshot?.apply {
                    val result = toObject(Fixture::class.java)
                            ?: return@addSnapshotListener emitter.onError(Exception("Document not found"))
                    result.id = this.id
                    emitter.onNext(result)
                } ?: exception?.apply { emitter.onError(this) }
            }
            emitter.setCancellable { registration.remove() }
        }
    }

}
