/*
 * Abstracts fetching application info so callers depend only on an Observable-returning contract.
 */
package com.selvefen.theredshirt.model.services

import com.selvefen.theredshirt.model.entities.ApplicationInfo
import io.reactivex.Observable

interface ApplicationInfoServiceType {
    fun getApplicationInfo(): Observable<ApplicationInfo>
}
