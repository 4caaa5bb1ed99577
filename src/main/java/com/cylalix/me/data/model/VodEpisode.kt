/*
 * An episode from the server; its tag_text is optional and may be null.
 */
package com.cylalix.me.data.model

import com.google.gson.annotations.SerializedName

data class VodEpisode(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("tag_text") val tagText: String?
)
