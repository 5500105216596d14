/*
 * Contract for streaming the standings documents related to one team.
 */
package com.selvefen.theredshirt.model.services

import com.selvefen.theredshirt.model.entities.Standings
import io.reactivex.Observable

interface StandingsServiceType {
    fun fetchStandings(teamId: String): Observable<List<Standings>>
}
