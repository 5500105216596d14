/*
 * One team row in a standings section as stored in Firestore, with logo_url and ratio_raw bound
 * through PropertyName.
 */
package com.selvefen.theredshirt.model.entities

import com.google.firebase.firestore.PropertyName

/**
 * position stays -1 when the stored document has no such field.
 */
data class StandingsEntry(
  val name: String = "",
  @get:PropertyName("logo_url") @set:PropertyName("logo_url") var logoUrl: String? = null,
  val position: Int = -1,
  val played: Int = 0,
  val won: Int = 0,
  val lost: Int = 0,
  val draw: Int = 0,
  @get:PropertyName("ratio_raw") @set:PropertyName("ratio_raw") var ratioRaw: String = "",
  val ratio: Int = 0,
  val points: Int = 0,
  val destination: Int? = null
)
