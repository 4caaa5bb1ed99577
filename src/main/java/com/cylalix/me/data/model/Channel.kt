package com.cylalix.me.data.model

import com.google.gson.annotations.SerializedName

/**
 * A live channel; urls are its stream lines, tried in order. category_ids is comma-separated.
 */
data class Channel(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("logo") val logo: String?,
    @SerializedName("is_vip") val isVip: Boolean,
    @SerializedName("category_ids") val categoryIds: String?,
    @SerializedName("urls") val urls: List<String>?
) {
    // A getter, not a stored value: Gson bypasses constructors and initializers.
    val categoryIdSet: Set<Int>
        get() = categoryIds.orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
            .mapNotNull { it.toIntOrNull() }.toSet()
}
