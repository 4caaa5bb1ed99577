/*
 * Maps the server's snake_case update fields onto Kotlin names; update_log is the only nullable
 * field.
 */
package com.cylalix.me.data.model

import com.google.gson.annotations.SerializedName

data class AppUpdate(
    @SerializedName("version_code") val versionCode: Int,
    @SerializedName("version_name") val versionName: String,
    @SerializedName("download_url") val downloadUrl: String,
    @SerializedName("update_log") val updateLog: String?,
    @SerializedName("force_update") val forceUpdate: Boolean
)
