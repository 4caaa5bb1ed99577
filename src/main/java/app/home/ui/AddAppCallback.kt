/*
 * Adds an app built from a package name, label and optional icon path to the shared list, saves
 * the list and closes the dialog.
 */
package app.home.ui

import android.content.Context

import androidx.compose.runtime.MutableState

internal class AddAppCallback(
    private val context: Context,
    private val items: MutableState<List<LocalAppInfo>>,
    private val dialogVisible: MutableState<Boolean>
) : Function3<String, String, String?, Unit> {
    override operator fun invoke(packageName: String, name: String, iconPath: String?) {
        val newItem = LocalAppInfo(packageName, name, iconPath)
        // A new list is built, so the assignment below gives the state a new value; an already
        // present package is appended again.
        val newList = items.value + newItem
        items.value = newList
        saveLocalApps(context, ArrayList(newList))
        dialogVisible.value = false
    }
}
