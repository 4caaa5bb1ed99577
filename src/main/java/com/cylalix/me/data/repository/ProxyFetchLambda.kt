/*
 * Runs one HTTP request described by a ProxyRequest and returns the response body as text. Header
 * parsing and body formatting are handed to TvRepository helpers. A blank URL or any exception
 * yields an empty string.
 */
package com.cylalix.me.data.repository

import kotlinx.coroutines.CoroutineScope
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

internal class ProxyFetchLambda(
    val request: ProxyRequest,
    private val repository: TvRepository
) {
    suspend operator fun invoke(scope: CoroutineScope): String {
        var body = ""
        try {
            val url = request.requestUrl?.trim() ?: ""
            if (url.isBlank()) {
                return body
            }
            val method = request.requestMethod?.trim()?.uppercase() ?: "GET"
            // A trailing semicolon is stripped, so "text/plain;" becomes "text/plain". A blank
            // value falls back to JSON in UTF-8.
            val contentType: String = (request.type?.trim() ?: "").trimEnd(';').trim()
                .ifBlank { "application/json; charset=utf-8" }
            val mediaType: MediaType = runCatching { contentType.toMediaType() }
                .getOrElse { "application/json; charset=utf-8".toMediaType() }
            val reqBuilder = Request.Builder().url(url)
            for ((k, v) in repository.parseHeaders(request.header)) {
                reqBuilder.addHeader(k, v)
            }
            // Only POST carries a body; any other method, such as "PUT", is sent as GET.
            if (method == "POST") {
                val bodyText: String = repository.formatRequestBody(
                    request.body,
                    contentType
                )
                reqBuilder.post(bodyText.toRequestBody(mediaType))
            } else {
                reqBuilder.get()
            }
            val client: OkHttpClient = OkHttpClient.Builder().build()
            // execute() blocks the calling thread until the response arrives.
            val response: Response =
                client.newCall(reqBuilder.build()).execute()
            body = response.body.string()
        } catch (_: Exception) {
        }
        return body
    }
}
