/*
 * Streams a team's standings from the Firestore "standings" collection and emits the full list
 * again whenever matching documents change, until the subscriber disposes.
 */
package com.selvefen.theredshirt.model.services

import com.google.firebase.firestore.FirebaseFirestore
import com.selvefen.theredshirt.model.entities.Standings
import io.reactivex.Observable

class StandingsService : StandingsServiceType {

    private val collection = FirebaseFirestore.getInstance().collection("standings")

    override fun fetchStandings(teamId: String): Observable<List<Standings>> {
        return Observable.create {
            emitter ->
                val relationKey = "related_to.$teamId"
                val registration = collection
                        .whereEqualTo(relationKey, true)
                        .addSnapshotListener { snapshot, firebaseFirestoreException ->
                            if (snapshot != null) {
                                emitter.onNext(snapshot.documents.map {
                                    // The document id is copied onto the entity because it is not
                                    // a stored field.
                                    it.toObject(Standings::class.java)!!.apply { id = it.id }
                                })
                            } else if (firebaseFirestoreException != null) {
                                emitter.onError(firebaseFirestoreException)
                            }
                        }
                emitter.setCancellable { registration.remove() }
        }
    }

}
