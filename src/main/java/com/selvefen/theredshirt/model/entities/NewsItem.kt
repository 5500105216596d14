/*
 * Maps one Firestore news document, binding snake_case field names through PropertyName on getter
 * and setter; the publish time stays as text and is parsed on each read.
 */
package com.selvefen.theredshirt.model.entities

import com.google.firebase.firestore.PropertyName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

/**
 * Defaults on every parameter give the no-argument constructor that Firestore mapping needs;
 * reading publishTime throws ParseException if publishTimeStr, including its empty default, does
 * not match the pattern.
 */
data class NewsItem(
  var id: String? = null,
  val title: String = "",
  val subtitle: String = "",
  @get:PropertyName("publish_time") @set:PropertyName("publish_time") var publishTimeStr: String = "",
  val author: String? = null,
  @get:PropertyName("has_video") @set:PropertyName("has_video") var hasVideo: Boolean? = false,
  @get:PropertyName("image_url") @set:PropertyName("image_url") var imageUrl: String? = null,
  @get:PropertyName("source_name") @set:PropertyName("source_name") var sourceName: String = "",
  val url: String = "",
  @get:PropertyName("related_to") @set:PropertyName("related_to") var relatedTo: Map<String, Int> = HashMap()
) {

  // Always parsed from publishTimeStr; the stored value is only written by the setter.
  var publishTime: Date = Date()
    get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(publishTimeStr)
}
