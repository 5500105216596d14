/*
 * Contract for streaming a team's news list and single news items.
 */
package com.selvefen.theredshirt.model.services

import com.selvefen.theredshirt.model.entities.NewsItem
import io.reactivex.Observable

interface NewsServiceType {
    fun fetchNewsItems(teamId: String): Observable<List<NewsItem>>
    fun fetchNewsItem(id: String): Observable<NewsItem>
}
