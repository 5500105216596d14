/*
 * Holds a team's name and optional logo as read from Firestore, with logo_url mapped onto logoUrl.
 */
package com.selvefen.theredshirt.model.entities

import com.google.firebase.firestore.PropertyName

data class FixtureTeam(
    val name: String = "",
    @get:PropertyName("logo_url")
    @set:PropertyName("logo_url")
    var logoUrl: String? = null,
)
