/*
 * Stand-in for Cloud Functions for Firebase (com.google.firebase:firebase-functions, which no
 * registry here serves): the callable functions run on a server that sends pushes to other
 * devices, which is not rebuilt. Each call is kept in `calls`, by name and data, and answers with
 * the name of the function it reached.
 */
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseFunctions private constructor() {

    fun getHttpsCallable(name: String) = HttpsCallableReference(name)

    companion object {
        /** Every call made, as (function name, data), oldest first. */
        @JvmStatic
        val calls = ArrayList<Pair<String, Any?>>()

        @JvmStatic
        fun getInstance() = FirebaseFunctions()
    }
}

class HttpsCallableReference internal constructor(private val name: String) {

    fun call(data: Any?): Task<HttpsCallableResult> {
        FirebaseFunctions.calls.add(name to data)
        return Tasks.forResult(HttpsCallableResult(name))
    }
}

class HttpsCallableResult internal constructor(val data: Any?)
