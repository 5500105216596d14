/*
 * Contract for user identity and profile access, implemented by UserService over Firebase.
 */
package com.selvefen.theredshirt.model.services

import com.selvefen.theredshirt.model.entities.User
import io.reactivex.Observable

interface UserServiceType {

    fun getCurrentUserId() : String?
    fun signInAnonymously(): Observable<String>
    fun fetchUser(id: String): Observable<User>
    fun saveUser(id: String)
}
