/*
 * Activation request body: the code, device id, name and info, and client version, all strings
 * sent under snake_case keys.
 */
package com.cylalix.me.data.remote

import com.google.gson.annotations.SerializedName

data class ActivationRequest(
    @SerializedName("activation_code") val activationCode: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("device_name") val deviceName: String,
    @SerializedName("device_info") val deviceInfo: String,
    @SerializedName("client_version") val clientVersion: String
)
