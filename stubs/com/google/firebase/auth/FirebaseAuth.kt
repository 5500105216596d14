/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, which no registry here
 * serves; sign-in is a service that is not rebuilt): anonymous sign-in gives a new user with a
 * fresh uid, who stays the current user, kept in the app's preferences as the real client keeps
 * it on the device.
 */
package com.google.firebase.auth

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseAuth private constructor(context: Context) {

    private val preferences = context.getSharedPreferences("firebase_auth", Context.MODE_PRIVATE)

    val currentUser: FirebaseUser?
        get() = preferences.getString(UID, null)?.let { FirebaseUser(it) }

    fun signInAnonymously(): Task<AuthResult> {
        val user = FirebaseUser(UUID.randomUUID().toString().replace("-", ""))
        preferences.edit().putString(UID, user.uid).apply()
        return Tasks.forResult(AuthResult(user))
    }

    companion object {
        private const val UID = "uid"

        @JvmStatic
        fun getInstance() = FirebaseAuth(FirebaseApp.getInstance().applicationContext)
    }
}

class FirebaseUser internal constructor(val uid: String)

class AuthResult internal constructor(val user: FirebaseUser)
