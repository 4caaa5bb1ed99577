/*
 * Gson-mapped description of a proxied request. Every field is nullable and defaults to null, so
 * missing JSON keys stay null and ProxyFetchLambda substitutes GET, a JSON content type, or an
 * empty result.
 */
package com.cylalix.me.data.repository

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

internal data class ProxyRequest(
    @SerializedName("request_url") val requestUrl: String? = null,
    @SerializedName("request_method") val requestMethod: String? = null,
    @SerializedName("body") val body: JsonElement? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("header") val header: JsonElement? = null,
    @SerializedName("decrypt") val decrypt: Int? = null
)
