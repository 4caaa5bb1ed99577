/*
 * Groups a code type and its text, the app list and a DesktopSetting into one parsed JSON object.
 */
package com.cylalix.me.data.model

import com.google.gson.annotations.SerializedName

data class DesktopConfig(
    @SerializedName("code_type") val codeType: Int,
    @SerializedName("code_type_text") val codeTypeText: String,
    @SerializedName("apps") val apps: List<DesktopApp>,
    @SerializedName("setting") val setting: DesktopSetting
)
