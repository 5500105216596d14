/*
 * Stand-in for Cloud Firestore's document references (see FirebaseFirestore.kt): reads, listens to
 * and merges into one stored document.
 */
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val collection: String,
    val id: String
) {
    fun get(): Task<DocumentSnapshot> = Tasks.forResult(snapshot())

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>) = firestore.watch(::snapshot, listener)

    /**
     * Writes a Map or an entity; merge() keeps the stored fields that data does not name, and
     * mergeFieldPaths writes only the fields on the given paths.
     */
    fun set(data: Any, options: SetOptions): Task<Void> {
        @Suppress("UNCHECKED_CAST")
        val fields = Mapper.plain(data) as Map<String, Any?>
        val stored = firestore.documents(collection)[id] ?: emptyMap()
        // A mergeFieldPaths path that data lacks writes null at that path here, whereas
        // Firestore's set throws IllegalArgumentException for a field mask entry missing from the
        // input.
        val written = options.fields?.fold(stored) { document, path ->
            setAt(document, path.segments, path.segments.fold(fields as Any?) { value, key -> (value as? Map<*, *>)?.get(key) })
        } ?: merge(stored, fields)
        firestore.write(collection, id, written)
        return Tasks.forResult(null)
    }

    private fun snapshot() = DocumentSnapshot(id, firestore.documents(collection)[id])

    private companion object {
        fun merge(stored: Map<String, Any?>, fields: Map<String, Any?>): Map<String, Any?> =
            fields.entries.fold(stored) { document, (key, value) ->
                val old = document[key]
                @Suppress("UNCHECKED_CAST")
                document + (key to if (old is Map<*, *> && value is Map<*, *>)
                    merge(old as Map<String, Any?>, value as Map<String, Any?>) else value)
            }

        fun setAt(document: Map<String, Any?>, path: List<String>, value: Any?): Map<String, Any?> {
            if (path.size == 1) return document + (path[0] to value)
            @Suppress("UNCHECKED_CAST")
            val inner = document[path[0]] as? Map<String, Any?> ?: emptyMap()
            return document + (path[0] to setAt(inner, path.drop(1), value))
        }
    }
}

class SetOptions private constructor(internal val fields: List<FieldPath>?) {
    companion object {
        @JvmStatic
        fun merge() = SetOptions(null)

        @JvmStatic
        fun mergeFieldPaths(fields: List<FieldPath>) = SetOptions(fields)
    }
}

class FieldPath private constructor(internal val segments: List<String>) {
    companion object {
        @JvmStatic
        fun of(vararg fieldNames: String) = FieldPath(fieldNames.toList())
    }
}
