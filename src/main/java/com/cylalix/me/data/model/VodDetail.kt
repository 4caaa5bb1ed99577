package com.cylalix.me.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is optional; type "1" marks a movie.
 */
data class VodDetail(
    @SerializedName("id") val id: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("image") val image: String?,
    @SerializedName("cover") val cover: String?,
    @SerializedName("actor") val actor: String?,
    @SerializedName("director") val director: String?,
    @SerializedName("type_name") val typeName: String?,
    @SerializedName("area") val area: String?,
    @SerializedName("year") val year: String?,
    @SerializedName("episode_all") val episodeAll: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("description") val description: String?
)
