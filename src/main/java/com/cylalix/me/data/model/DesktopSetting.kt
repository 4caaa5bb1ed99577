/*
 * Holds background image, welcome text and optional hotel details; every property is nullable.
 */
package com.cylalix.me.data.model

import com.google.gson.annotations.SerializedName

data class DesktopSetting(
    @SerializedName("background_image") val backgroundImage: String?,
    @SerializedName("welcome_text") val welcomeText: String?,
    @SerializedName("hotel_info") val hotelInfo: HotelInfo? = null
)
