package com.cylalix.me.data.model

import com.google.gson.annotations.SerializedName

/**
 * The server's answer to a valid activation code; expire_time is in milliseconds.
 */
data class ActivationData(
    @SerializedName("activation_code") val activationCode: String,
    @SerializedName("expire_time") val expireTime: Long,
    @SerializedName("user_type") val userType: String?,
    @SerializedName("code_type") val codeType: Int?
)
