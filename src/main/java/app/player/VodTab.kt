package app.player

/**
 * A tab of the VOD home: the search page, one per server category, and the watch history.
 */
sealed class VodTab(val title: String) {
    object Search : VodTab("搜索")
    object History : VodTab("记录")
    data class Category(val id: String, val name: String) : VodTab(name)
}
