package com.cylalix.me.data.model

/**
 * One page of short videos, in index order, with the headers their streams need.
 */
data class ShortVideoPage(
    val items: List<ShortVideoItem>,
    val playHeader: Map<String, String>
)
