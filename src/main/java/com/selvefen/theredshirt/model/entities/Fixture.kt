/*
 * Maps a Firestore fixture document, with snake_case field names bound to Kotlin properties
 * through the paired getter and setter PropertyName annotations. Game state is encoded in values:
 * a gameTime of -1 and a score of [-1, -1] are the defaults, and a negative gameTime makes
 * isFutureGame true.
 */
package com.selvefen.theredshirt.model.entities

import com.google.firebase.firestore.PropertyName
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor, which
 * Firestore object mapping uses. Only these parameters take part in the data class equals,
 * hashCode and copy, so startTime and isNextGame are left out.
 */
data class Fixture(
    var id: String? = null,
    @get: PropertyName("competition_name")
    @set: PropertyName("competition_name")
    var competitionName: String = "",
    @get: PropertyName("fixture_teams")
    @set: PropertyName("fixture_teams")
    var fixtureTeams: List<FixtureTeam> = ArrayList(),
    @get: PropertyName("fixture_events")
    @set: PropertyName("fixture_events")
    var fixtureEvents: List<FixtureEvent>? = null,
    @get: PropertyName("lineups_available")
    @set: PropertyName("lineups_available")
    var lineupsAvailable: Boolean? = null,
    @get: PropertyName("field_positions_available")
    @set: PropertyName("field_positions_available")
    var fieldPositionsAvailable: Boolean? = null,
    @get: PropertyName("home_lineup")
    @set: PropertyName("home_lineup")
    var homeLineup: List<FixturePlayer>? = null,
    @get: PropertyName("away_lineup")
    @set: PropertyName("away_lineup")
    var awayLineup: List<FixturePlayer>? = null,
    @get: PropertyName("estimated_lineup")
    @set: PropertyName("estimated_lineup")
    var estimatedLineup: List<FixturePlayer>? = null,

    @get: PropertyName("game_time")
    @set: PropertyName("game_time")
    var gameTime: Int = -1,
    @get: PropertyName("is_active")
    @set: PropertyName("is_active")
    var isActive: Boolean = false,
    @get: PropertyName("is_on_tv")
    @set: PropertyName("is_on_tv")
    var isOnTv: Boolean = false,
    var round: Int? = null,
    var score: MutableList<Int> = mutableListOf(-1,-1),
    @get: PropertyName("start_time")
    @set: PropertyName("start_time")
    var startTimeStr: String = "",
    @get: PropertyName("tv_station_name")
    @set: PropertyName("tv_station_name")
    var tvStationName: String? = null,
    @get: PropertyName("related_to")
    @set: PropertyName("related_to")
    var relatedTo: Map<String,Int> = HashMap()
) {

    // The stored value is never read; a negative game time marks a game that hasn't started
    var isFutureGame: Boolean = false
        get() = gameTime < 0

    // Written by setStartTime but not read by getStartTime, which builds its Date from
    // startTimeStr instead.
    private var startTime: Date = Date()

    fun setStartTime(startTime: Date) {
        this.startTime = startTime
    }

    fun getStartTime(): Date {
        // Parses a new Date on each call; Z expects an offset such as "2021-03-14T20:00:00+0100".
        // The default empty string makes parse throw ParseException.
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(startTimeStr)
    }

    // Unlike isFutureGame, this is a plain stored flag defaulting to false, not computed from
    // gameTime.
    var isNextGame: Boolean = false
}
