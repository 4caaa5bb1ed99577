/*
 * Holds hotel details as nullable strings; any key absent from the JSON stays null, so callers
 * check each field.
 */
package com.cylalix.me.data.model

import com.google.gson.annotations.SerializedName

data class HotelInfo(
    @SerializedName("name") val name: String?,
    @SerializedName("address") val address: String?,
    @SerializedName("phone") val phone: String?,
    @SerializedName("wifi_name") val wifiName: String?,
    @SerializedName("wifi_password") val wifiPassword: String?,
    @SerializedName("checkout_time") val checkoutTime: String?,
    @SerializedName("front_desk") val frontDesk: String?,
    @SerializedName("promo_type") val promoType: String?,
    @SerializedName("promo_url") val promoUrl: String?
)
