/*
 * Substitution codes as stored in sub_type; 0 stands for none or unknown.
 */
package com.selvefen.theredshirt.model.entities

enum class FixturePlayerSubstituteType(val value: Long) {
    UNKNOWN(0),
    IN(1),
    OUT(2)
}
