/*
 * Every field has a default, so it builds without arguments; cover and title may be null.
 */
package com.cylalix.me.data.model

import com.google.gson.annotations.SerializedName

data class ShortVideoItem(
    @SerializedName("play_url") val playUrl: String = "",
    @SerializedName("cover") val cover: String? = null,
    @SerializedName("title") val title: String? = null
)
