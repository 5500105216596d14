/*
 * Reads the application_info entry for one fixed Android package id from Firestore and emits it
 * through an Observable. The query runs only when the Observable is subscribed. Its completion
 * listener converts every matching document to ApplicationInfo, copies the Firestore document id
 * into it and emits only the first one. A missing result passes the task's exception to onError.
 */
package com.selvefen.theredshirt.model.services

import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.selvefen.theredshirt.model.entities.ApplicationInfo
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class ApplicationInfoService() : ApplicationInfoServiceType {

    val collection: CollectionReference = FirebaseFirestore.getInstance().collection("application_info")

    override fun getApplicationInfo(): Observable<ApplicationInfo> {
        return Observable.create { emitter: ObservableEmitter<ApplicationInfo> ->
            collection
                    .whereEqualTo("android.package_id", "com.selvefen.theredjersey")
                    .get()
                    .addOnCompleteListener { task: Task<QuerySnapshot?> ->
                        task.result?.apply {
                            for (document in this) {
                                val data = document.data
                                print(data)
                            }
                            // If the query matches nothing, the list is empty and first() throws
                            // NoSuchElementException inside the listener instead of reaching the
                            // emitter.
                            val list = this.map {
                                val result = it.toObject(ApplicationInfo::class.java)!!
                                result.id = it.id
                                result
                            }
                            emitter.onNext(list.first())
                        } ?: emitter.onError(task.exception!!)
                    }
        }
    }

}
