/*
 * Stand-in for Cloud Firestore's queries (see FirebaseFirestore.kt): filters on dotted field
 * paths, one ordering, a cursor on the ordered field and a limit, run over the stored documents.
 */
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collection: String,
    private val filters: List<(Map<String, Any?>) -> Boolean> = emptyList(),
    private val order: Pair<String, Direction>? = null,
    private val cursor: Any? = null,
    private val max: Int? = null
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any): Query =
        where { data -> compare(valueAt(data, field), value) == 0 }

    fun whereGreaterThan(field: String, value: Any): Query =
        where { data -> (compare(valueAt(data, field), value) ?: 0) > 0 }

    /**
     * A second orderBy replaces the first here, whereas Firestore adds it as a further ordering.
     */
    fun orderBy(field: String, direction: Direction): Query =
        Query(firestore, collection, filters, field to direction, cursor, max)

    fun startAfter(value: Any): Query = Query(firestore, collection, filters, order, value, max)

    fun limit(limit: Long): Query = Query(firestore, collection, filters, order, cursor, limit.toInt())

    fun get(): Task<QuerySnapshot> = Tasks.forResult(snapshot())

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>) = firestore.watch(::snapshot, listener)

    private fun where(filter: (Map<String, Any?>) -> Boolean) =
        Query(firestore, collection, filters + filter, order, cursor, max)

    private fun snapshot(): QuerySnapshot {
        // Firestore orders by document id unless told otherwise, and leaves out documents that
        // lack the ordered field.
        var documents = firestore.documents(collection).entries
            .filter { entry -> filters.all { it(entry.value) } }
            .sortedBy { it.key }
        order?.let { (field, direction) ->
            val sign = if (direction == Direction.ASCENDING) 1 else -1
            documents = documents.filter { valueAt(it.value, field) != null }
                .sortedWith { a, b -> sign * (compare(valueAt(a.value, field), valueAt(b.value, field)) ?: 0) }
            // Without an orderBy the cursor is ignored here; Firestore rejects a startAfter value
            // that has no orderBy clause to match.
            cursor?.let { after ->
                documents = documents.filter { sign * (compare(valueAt(it.value, field), after) ?: 0) > 0 }
            }
        }
        return QuerySnapshot(documents.take(max ?: documents.size).map { QueryDocumentSnapshot(it.key, it.value) })
    }

    private companion object {
        fun valueAt(data: Map<String, Any?>, path: String): Any? =
            path.split('.').fold(data as Any?) { value, key -> (value as? Map<*, *>)?.get(key) }

        /** Numbers compare by value whatever their type; values of different kinds don't compare. */
        fun compare(a: Any?, b: Any?): Int? = when {
            a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
            a is String && b is String -> a.compareTo(b)
            a != null && a == b -> 0
            else -> null
        }
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, collection: String) :
    Query(firestore, collection) {

    fun document(id: String) = DocumentReference(firestore, collection, id)

    internal fun write(id: String, data: Map<String, Any?>) = firestore.write(collection, id, data)
}
