/*
 * Sub-type codes as stored in event_sub_type; -1 matches the default, meaning no known sub type.
 */
package com.selvefen.theredshirt.model.entities

enum class FixtureEventSubType(val value: Long) {
    UNKNOWN(-1),
    GOAL(0),
    OWN_GOAL(1),
    PENALTY(2)
}
