/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, which no registry here
 * serves): an in-memory document store with the members the app calls. Queries filter, order,
 * page and limit the stored documents; snapshot listeners get the current result posted to the
 * main looper, and again after every write that changes it, until their registration is removed.
 * load() fills the store from a JSON file of the form { "collection": { "docId": { fields } } }.
 */
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class FirebaseFirestore private constructor() {

    private val collections = HashMap<String, MutableMap<String, Map<String, Any?>>>()
    private val watches = ArrayList<Watch<*>>()

    fun collection(name: String) = CollectionReference(this, name)

    /**
     * Replaces all that the store held with the documents of a JSON file; listeners on the old
     * documents are dropped with them.
     */
    fun load(file: File) {
        collections.clear()
        watches.clear()
        val root = JSONObject(file.readText())
        for (name in root.keys()) {
            val documents = root.getJSONObject(name)
            for (id in documents.keys()) {
                @Suppress("UNCHECKED_CAST")
                collection(name).write(id, fromJson(documents.getJSONObject(id)) as Map<String, Any?>)
            }
        }
    }

    internal fun documents(collection: String): Map<String, Map<String, Any?>> = collections[collection] ?: emptyMap()

    internal fun write(collection: String, id: String, data: Map<String, Any?>) {
        collections.getOrPut(collection) { LinkedHashMap() }[id] = data
        watches.forEach { it.deliverIfChanged() }
    }

    internal fun <T> watch(read: () -> T, listener: EventListener<T>): ListenerRegistration {
        val watch = Watch(read, listener)
        watches.add(watch)
        watch.deliverIfChanged()
        return ListenerRegistration { watches.remove(watch) }
    }

    private inner class Watch<T>(val read: () -> T, val listener: EventListener<T>) {
        // Stands for "nothing delivered yet": no snapshot equals it.
        private var delivered: Any? = Watch::class

        fun deliverIfChanged() {
            val value = read()
            if (value == delivered) return
            delivered = value
            Handler(Looper.getMainLooper()).post { if (this in watches) listener.onEvent(value, null) }
        }
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance

        private fun fromJson(value: Any?): Any? = when (value) {
            is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
            is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
            is Int -> value.toLong()
            JSONObject.NULL -> null
            else -> value
        }
    }
}
