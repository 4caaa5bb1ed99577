/*
 * Sends a recommendation POST for a fixed page. Variant 0 targets the short-video endpoint and any
 * other value targets the VOD endpoint; a null page omits the query parameter.
 */
package com.cylalix.me.data.repository

import com.cylalix.me.data.remote.ApiResponse
import com.google.gson.JsonElement
import okhttp3.RequestBody

class RecommendPostLambda(
    val repository: TvRepository,
    private val page: Int?,
    private val variant: Int
) {
    suspend operator fun invoke(body: RequestBody): ApiResponse<JsonElement> {
        return when (variant) {
            0 -> repository.apiService.postShortRecommend(page, body)
            else -> repository.apiService.postVodRecommend(page, body)
        }
    }

}
