/*
 * Contract for paging a team's fixtures after an optional date and fetching single fixtures by id.
 */
package com.selvefen.theredshirt.model.services

import com.selvefen.theredshirt.model.entities.Fixture
import io.reactivex.Observable
import java.util.Date

interface FixturesServiceType {
    fun fetchFixtures(teamId: String, after: Date?): Observable<List<Fixture>>
    fun fetchFixture(id: String): Observable<Fixture>
}
