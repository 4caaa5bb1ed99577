package com.cylalix.me.data.repository

import com.google.gson.JsonElement

/**
 * Parsed proxy JSON together with the headers the proxy request was sent with.
 */
data class ResolvedProxyResult(
        val json: JsonElement,
        val proxyHeaders: Map<String, String>
)
