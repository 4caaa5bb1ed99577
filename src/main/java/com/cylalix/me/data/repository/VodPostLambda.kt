/*
 * Routes a POST to a VOD endpoint by variant: 0 calls detail, 1 calls play, and any other value
 * calls search, where vodId is sent as the search query q.
 */
package com.cylalix.me.data.repository

import com.cylalix.me.data.remote.ApiResponse
import com.google.gson.JsonElement
import okhttp3.RequestBody

class VodPostLambda(
    private val variant: Int,
    val repository: TvRepository,
    private val vodId: String
) {
    suspend operator fun invoke(body: RequestBody): ApiResponse<JsonElement> {
        return when (variant) {
            0 -> repository.apiService.postVodDetail(vodId, body)
            1 -> repository.apiService.postVodPlay(vodId, body)
            else -> repository.apiService.postSearchVod(vodId, body)
        }
    }

}
