/*
 * Wraps Firebase Authentication and the Firestore "users" collection behind UserServiceType,
 * turning callback-style tasks and snapshot listeners into RxJava Observables. Anonymous sign-in
 * emits the new uid once and completes, while fetchUser keeps a live listener and emits a User per
 * change until disposed. saveUser is fire-and-forget: it reads the document first and writes a
 * default role only when none exists. The collection reference is the only shared state.
 */
package com.selvefen.theredshirt.model.services

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FieldPath
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.selvefen.theredshirt.model.entities.User
import com.selvefen.theredshirt.model.entities.UserRole
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class UserService : UserServiceType
{
    // Resolved once when the service is built, so every document lookup below goes through this
    // one reference.
    val collection: CollectionReference = FirebaseFirestore.getInstance().collection("users")

    override fun getCurrentUserId() : String?
    {
        // Reads the cached auth state without a network call, and gives null when no one is signed
        // in.
        return FirebaseAuth.getInstance().currentUser?.uid
    }

    override fun signInAnonymously() : Observable<String>
    {
        // Observable.create is cold, so each subscription starts its own anonymous sign-in.
        return Observable.create<String> { mEmitter ->
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener { task ->
                task.takeIf { it.isSuccessful }?.result?.let { result ->
                    mEmitter.onNext(result.user.uid)
                    mEmitter.onComplete()
                } ?: run {
                    // Reached both for a failed task and for a successful task whose result is
                    // null.
                    mEmitter.onError(task.exception!!)
                }
            }
        }
    }

    //emits the user document each time it changes
    override fun fetchUser(id: String): Observable<User>
    {
        return Observable
            .create { mEmitter : ObservableEmitter<User> ->

                val reference = collection.document(id)
                // The listener is removed when the subscriber disposes.
                val registration = reference.addSnapshotListener(EventListener<DocumentSnapshot> { snapshot, e ->
                    when
                    {
                        // The snapshot is checked before the error, so an error is reported only
                        // when no snapshot arrived.
                        snapshot != null ->
                        {
                            if (snapshot.exists())
                            {
                                mEmitter.onNext(snapshot.toObject(User::class.java)!!)
                            }
                            else
                            {
                                // onError ends the stream and runs the cancellable below, so a
                                // document created later is not seen by this subscriber.
                                mEmitter.onError(Exception("Document not found"))
                            }
                        }
                        e != null -> mEmitter.onError(e)
                    }
                })
                mEmitter.setCancellable { registration.remove() }
            }
    }

    override fun saveUser(id: String)
    {
        val reference = collection.document(id)

        // Nothing is returned, so callers can't learn the outcome, and a failed read skips the
        // write.
        reference.get().addOnCompleteListener { task ->
            when {
                task.isSuccessful && task.result != null -> {
                    if (task.result?.exists() == false)
                    {
                        // A new id gets only the field role set to UserRole.NONE.value, and
                        // mergeFieldPaths limits the write to that field. An existing document is
                        // never touched, so a role already assigned is kept.
                        val data = mapOf("role" to UserRole.NONE.value)
                        reference.set(data, SetOptions.mergeFieldPaths(listOf(FieldPath.of("role"))))
                    }
                }
            }
        }
    }
}
