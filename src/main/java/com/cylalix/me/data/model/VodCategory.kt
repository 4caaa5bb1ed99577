/*
 * A VOD category as the server sends it, with a string id.
 */
package com.cylalix.me.data.model

import com.google.gson.annotations.SerializedName

data class VodCategory(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String
)
