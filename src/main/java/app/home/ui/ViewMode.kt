package app.home.ui

/** AppListDialog 的两种用途：添加快捷方式的选择器，和全部应用抽屉 */
enum class ViewMode { PICKER, ALL_APPS }
