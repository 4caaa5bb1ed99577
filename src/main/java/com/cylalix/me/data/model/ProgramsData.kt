package com.cylalix.me.data.model

import com.google.gson.annotations.SerializedName

/**
 * The programme guide: expires is the cache lifetime in minutes; channels maps a channel id to
 * its programmes (their channel_id is taken from the key).
 */
data class ProgramsData(
    @SerializedName("expires") val expires: Long,
    @SerializedName("channels") val channels: Map<String, List<Program>>?
)
