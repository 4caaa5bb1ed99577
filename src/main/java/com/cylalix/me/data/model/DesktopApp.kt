/*
 * Holds one app entry parsed from JSON; @SerializedName maps snake_case keys like package_name
 * onto the properties.
 */
package com.cylalix.me.data.model

import com.google.gson.annotations.SerializedName

data class DesktopApp(
    @SerializedName("id") val id: Int,
    @SerializedName("app_type") val appType: Int,
    @SerializedName("name") val name: String,
    @SerializedName("icon") val icon: String,
    @SerializedName("package_name") val packageName: String,
    @SerializedName("action") val action: String,
    @SerializedName("sort") val sort: Int,
    @SerializedName("download_url") val downloadUrl: String? = null
)
