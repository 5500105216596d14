/*
 * Holds one player's entry in a fixture line-up as read from Firestore. PropertyName on both
 * getter and setter maps the snake_case document fields onto Kotlin names. Pitch position,
 * substitution details and image are nullable and stay null when the document lacks them. The
 * stored Long codes status and sub_type are turned into enum values on each get call.
 */
package com.selvefen.theredshirt.model.entities

import com.google.firebase.firestore.PropertyName

import java.io.Serializable

data class FixturePlayer(
    @get:PropertyName("player_number")
    @set:PropertyName("player_number")
    var shirtNumber: Int = 0,
    @get:PropertyName("player_name")
    @set:PropertyName("player_name")
    var playerName: String = "",
    @get:PropertyName("position_x")
    @set:PropertyName("position_x")
    var positionX: Float? = null,
    @get:PropertyName("position_y")
    @set:PropertyName("position_y")
    var positionY: Float? = null,
    val status: Long = 0, // 0 none, 1 starting, 2 substitute
    @get:PropertyName("sub_shirt_num")
    @set:PropertyName("sub_shirt_num")
    var subShirtNum: Int? = null,
    @get:PropertyName("sub_time")
    @set:PropertyName("sub_time")
    var subTime: Int? = null,
    val sub_type: Long? = null, // 1 sub in, 2 sub out.
    @get:PropertyName("player_image_url")
    @set:PropertyName("player_image_url")
    var playerImageUrl: String? = null,
) : Serializable {

    private var lineupStatus = FixturePlayerLineupStatus.UNKNOWN
    private var subType = FixturePlayerSubstituteType.UNKNOWN

    fun setLineupStatus(lineupStatus: FixturePlayerLineupStatus) {
        this.lineupStatus = lineupStatus
    }

    fun getLineupStatus() =
        when (status) {
            FixturePlayerLineupStatus.STARTING.value -> FixturePlayerLineupStatus.STARTING
            FixturePlayerLineupStatus.SUBSTITUTE.value -> FixturePlayerLineupStatus.SUBSTITUTE
            else -> FixturePlayerLineupStatus.UNKNOWN
        }

    fun setSubType(subType: FixturePlayerSubstituteType) {
        this.subType = subType
    }

    fun getSubType() =
        when (sub_type) {
            FixturePlayerSubstituteType.IN.value -> FixturePlayerSubstituteType.IN
            FixturePlayerSubstituteType.OUT.value -> FixturePlayerSubstituteType.OUT
            else -> FixturePlayerSubstituteType.UNKNOWN
        }
}
