/*
 * Holds a user's id and role string; the role defaults to NONE's value.
 */
package com.selvefen.theredshirt.model.entities

data class User(var id: String? = null,
                val role: String = UserRole.NONE.value) {

    /**
     * Any role other than ADMIN's value maps to NONE.
     */
    fun getUserRole(): UserRole {
        return if (role == UserRole.ADMIN.value) {
            UserRole.ADMIN
        } else {
            UserRole.NONE
        }
    }

}
