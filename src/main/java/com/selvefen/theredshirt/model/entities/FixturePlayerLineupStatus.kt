/*
 * Line-up codes as stored in status; 0 matches the default, meaning no line-up role.
 */
package com.selvefen.theredshirt.model.entities

enum class FixturePlayerLineupStatus(val value: Long) {
    UNKNOWN(0),
    STARTING(1),
    SUBSTITUTE(2)
}
