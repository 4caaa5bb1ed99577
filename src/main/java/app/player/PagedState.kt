package app.player

import com.cylalix.me.data.model.VodItem

/**
 * The pages of one category loaded so far; page is the last page loaded.
 */
class PagedState {
    val items: MutableList<VodItem> = mutableListOf()
    var page: Int = 0
    var ended: Boolean = false
    var loading: Boolean = false
}
