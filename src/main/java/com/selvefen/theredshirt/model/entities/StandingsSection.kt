/*
 * Groups standings entries under a section name and a number that defaults to -1.
 */
package com.selvefen.theredshirt.model.entities

data class StandingsSection(
    val name: String = "",
    val number: Int = -1,
    val entries: List<StandingsEntry> = mutableListOf()
)
