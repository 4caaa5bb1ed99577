/*
 * Describes one scheduled program for a channel, with start and end times as Long values and a
 * nullable id and description.
 */
package com.cylalix.me.data.model

import com.google.gson.annotations.SerializedName

data class Program(
    @SerializedName("id") val id: String?,
    @SerializedName("channel_id") val channelId: Int,
    @SerializedName("title") val title: String,
    @SerializedName("start_time") val startTime: Long,
    @SerializedName("end_time") val endTime: Long,
    @SerializedName("description") val description: String?
)
