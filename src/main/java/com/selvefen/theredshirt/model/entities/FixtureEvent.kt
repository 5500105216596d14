/*
 * Holds one match event as read from a Firestore document; every constructor parameter has a
 * default, so the document can be mapped onto it, and the class is Serializable so it can be
 * passed whole. The raw Long codes event_type and event_sub_type are turned into enum values on
 * each get call. isHomeTeam is worked out from the team number.
 */
package com.selvefen.theredshirt.model.entities

import com.google.firebase.firestore.PropertyName

import java.io.Serializable

data class FixtureEvent(
    val event_type: Long = -1,
    val event_sub_type: Long = -1,
    val team: Int = 0, // 1 home.
    @get:PropertyName("game_time")
    @set:PropertyName("game_time")
    var gameTime: Int = 0,
    @get:PropertyName("player_name")
    @set:PropertyName("player_name")
    var playerName: String = "",
    @get:PropertyName("player_image_url")
    @set:PropertyName("player_image_url")
    var playerImageUrl: String? = null,
    val deleted: Boolean = false,
) : Serializable {

    private var isHomeTeam: Boolean = false
    private var type = FixtureEventType.UNKNOWN
    private var subType = FixtureEventSubType.UNKNOWN

    fun setType(type: FixtureEventType) {
        this.type = type
    }

    fun getType() =
        when (event_type) {
            FixtureEventType.GOAL.value -> FixtureEventType.GOAL
            FixtureEventType.YELLOW_CARD.value -> FixtureEventType.YELLOW_CARD
            FixtureEventType.RED_CARD.value -> FixtureEventType.RED_CARD
            FixtureEventType.PENALTY_MISSED.value -> FixtureEventType.PENALTY_MISSED
            else -> FixtureEventType.UNKNOWN
        }

    fun setSubType(subType: FixtureEventSubType) {
        this.subType = subType
    }

    fun getSubType() =
        when (event_sub_type) {
            FixtureEventSubType.GOAL.value -> FixtureEventSubType.GOAL
            FixtureEventSubType.OWN_GOAL.value -> FixtureEventSubType.OWN_GOAL
            FixtureEventSubType.PENALTY.value -> FixtureEventSubType.PENALTY
            else -> FixtureEventSubType.UNKNOWN
        }

    fun setHomeTeam(isHomeTeam: Boolean) {
        this.isHomeTeam = isHomeTeam
    }

    /**
     * Only team 1 returns true; the default 0 and any other number return false.
     */
    fun isHomeTeam() = team == 1
}
