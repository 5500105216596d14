/*
 * One named standings table from Firestore, split into sections that each hold ranked entries.
 */
package com.selvefen.theredshirt.model.entities

data class Standings(
  var id: String? = null,
  val name: String = "",
  val sections: List<StandingsSection> = mutableListOf()
)
