package com.cylalix.me.data.repository

import com.google.gson.JsonElement

/**
 * Parsed proxy JSON together with its headers, whose values may be null.
 */
data class ResolvedProxyResult(
        val json: JsonElement,
        val proxyHeaders: Map<String, String?>
)
