/*
 * Lists user roles, each paired with the string stored for it.
 */
package com.selvefen.theredshirt.model.entities

enum class UserRole(val value: String) {
    NONE("none"),
    ADMIN("admin")
}
