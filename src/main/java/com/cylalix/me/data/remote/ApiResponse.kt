package com.cylalix.me.data.remote

import com.google.gson.annotations.SerializedName

/**
 * The server's envelope: code 0 with data is success.
 */
data class ApiResponse<T>(
    @SerializedName("code") val code: Int,
    @SerializedName("message", alternate = ["msg"]) val message: String?,
    @SerializedName("data") val data: T?
)
