/*
 * A category with an integer id, unlike VodCategory's string id.
 */
package com.cylalix.me.data.model

import com.google.gson.annotations.SerializedName

data class Category(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String
)
