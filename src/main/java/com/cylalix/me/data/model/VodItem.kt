/*
 * A VOD title in a listing, of which only the cover may be null.
 */
package com.cylalix.me.data.model

import com.google.gson.annotations.SerializedName

data class VodItem(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("cover") val cover: String?
)
