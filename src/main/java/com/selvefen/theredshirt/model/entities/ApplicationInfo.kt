/*
 * The app's application_info document: its id is the team id, and android holds the package id
 * and the versions.
 */
package com.selvefen.theredshirt.model.entities

data class ApplicationInfo(var id: String? = null,
                           var android: VersionsInfo = VersionsInfo())
