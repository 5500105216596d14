/*
 * Holds the minimum supported and current store version numbers read from Firestore, each staying
 * -1 when its field is missing.
 */
package com.selvefen.theredshirt.model.entities

import com.google.firebase.firestore.PropertyName

data class VersionsInfo(@get:PropertyName("minimum_supported_version") @set:PropertyName("minimum_supported_version") var minimumSupportedVersion: Int = -1,
                        @get:PropertyName("current_version") @set:PropertyName("current_version") var currentStoreVersion: Int = -1
)
