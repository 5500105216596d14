/*
 * Builds messaging topic names: ADMIN is global, others per team, e.g. "42" with NEWS gives
 * "42_news".
 */
package com.selvefen.theredshirt.model.services

enum class NotificationTopic(val value: String) {
    NEWS("news"),
    LINEUP("lineup"),
    ADMIN("admin");

    fun topic(teamId: String): String {
        return when (this) {
            ADMIN -> this.value
            else -> "$teamId" + "_" + this.value
        }
    }
}
