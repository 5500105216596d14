/*
 * Reads the application_info entry for one fixed Android package id from Firestore and emits it
 * through an Observable. The query runs only when the Observable is subscribed. Its completion
 * listener converts every matching document to ApplicationInfo, copies the Firestore document id
 * into it and emits only the first one. A failed query passes the task's exception to onError, and
 * a query that matches nothing passes an error too.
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
                        task.takeIf { it.isSuccessful }?.result?.apply {
                            for (document in this) {
                                val data = document.data
                                print(data)
                            }
                            val list = this.map {
                                val result = it.toObject(ApplicationInfo::class.java)!!
                                result.id = it.id
                                result
                            }
                            list.firstOrNull()?.let { emitter.onNext(it) }
                                    ?: emitter.onError(NoSuchElementException("No application_info for the package"))
                        } ?: emitter.onError(task.exception!!)
                    }
        }
    }

}
