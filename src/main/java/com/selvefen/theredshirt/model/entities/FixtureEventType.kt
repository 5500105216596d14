/*
 * Event type codes as stored in event_type; -1 matches the default, meaning no known type.
 */
package com.selvefen.theredshirt.model.entities

enum class FixtureEventType(val value: Long) {
    UNKNOWN(-1),
    GOAL(0),
    YELLOW_CARD(1),
    RED_CARD(2),
    PENALTY_MISSED(3)
}
