/*
 * Stand-in for Cloud Firestore's snapshots, listener and its registration, error and field-name
 * annotation (see FirebaseFirestore.kt).
 */
package com.google.firebase.firestore

open class DocumentSnapshot internal constructor(val id: String, val data: Map<String, Any?>?) {

    fun exists() = data != null

    /** Builds the entity from the stored fields; a missing document gives null. */
    fun <T> toObject(type: Class<T>): T? = data?.let { Mapper.toObject(it, type) }

    override fun equals(other: Any?) = other is DocumentSnapshot && other.id == id && other.data == data

    override fun hashCode() = id.hashCode()
}

class QueryDocumentSnapshot internal constructor(id: String, data: Map<String, Any?>) : DocumentSnapshot(id, data)

data class QuerySnapshot internal constructor(val documents: List<QueryDocumentSnapshot>) :
    Iterable<QueryDocumentSnapshot> by documents

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

/** Stops the listener it was returned for. */
fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String) : Exception(message)

/**
 * Names the stored field of a property, on its getter or its setter; on a Kotlin property's private
 * field it names nothing.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.FUNCTION)
annotation class PropertyName(val value: String)
