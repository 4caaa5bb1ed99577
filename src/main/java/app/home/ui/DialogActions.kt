/*
 * One function object whose constructor picks what a click does: edit a keypad text field, remove
 * a desktop app and save the list, or show a clear-history confirm dialog. Each constructor sets
 * kind and stores its arguments in the four untyped fields. invoke casts those fields back to the
 * types that constructor stored, so each field means something different for each kind.
 */
package app.home.ui

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.cylalix.me.data.model.DesktopApp
import app.ui.dialog.DialogHelper

/** Click action shared by the keypad keys, desktop app removal and the clear-history prompt, chosen by [kind]. */
class DialogActions : () -> Any? {
    /**
     * 0 is the keypad, 1 is app removal and anything else is the confirm dialog; only the three
     * constructors set it.
     */
    val kind: Int
    val source: Any?
    val item: Any?
    val target: Any?
    val holder: Any?

    constructor(onPress: () -> Unit, key: String, onConfirm: (String) -> Unit, input: MutableState<String>) {
        kind = 0
        source = onPress
        item = key
        target = onConfirm
        holder = input
    }

    constructor(context: Context, apps: MutableState<List<DesktopShortcut>>, app: DesktopApp, selected: MutableState<DesktopApp?>) {
        kind = 1
        source = context
        holder = apps
        item = app
        target = selected
    }

    constructor(container: FrameLayout, context: Context, dismiss: () -> Unit, focusRequester: FocusRequester) {
        kind = 2
        item = container
        target = context
        source = dismiss
        holder = focusRequester
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                // These casts hold only because kind 0 is set solely by the keypad constructor.
                // onPress runs before the key is handled.
                val onPress = source as () -> Unit
                val key = item as String
                val onConfirm = target as (String) -> Unit
                val input = holder as MutableState<String>
                onPress()
                // The confirm key passes the current text to onConfirm, the clear key empties it,
                // and the delete key drops the last character and does nothing on empty text.
                when (key) {
                    "确认" -> onConfirm(input.value)
                    "清空" -> input.value = ""
                    "删除" -> if (input.value.length > 0) {
                        input.value = input.value.dropLast(1)
                    }
                    // Any other key is appended, up to 18 characters
                    else -> if (input.value.length < 18) {
                        input.value = input.value + key
                    }
                }
                Unit
            }
            1 -> {
                val context = source as Context
                val apps = holder as MutableState<List<DesktopShortcut>>
                val app = item as DesktopApp
                val selected = target as MutableState<DesktopApp?>
                // Drops every shortcut whose packageName matches the app, duplicates included,
                // then saves that same list and clears the selection.
                val list = apps.value.filter { it.packageName != app.packageName }
                apps.value = list
                saveDesktopShortcuts(context, list)
                selected.value = null
                Unit
            }
            else -> {
                val container = item as FrameLayout
                val context = target as Context
                val dismiss = source as () -> Unit
                val focusRequester = holder as FocusRequester
                // On confirm it dismisses and then restores focus to focusRequester; on cancel it
                // only restores focus. invoke returns whatever showConfirmDialog returns.
                DialogHelper.showConfirmDialog(
                    container,
                    context,
                    "清空记录",
                    "确定要清空全部观看记录吗？",
                    "清空",
                    "取消",
                    {
                        dismiss()
                        focusRequester.requestFocus()
                    },
                    { focusRequester.requestFocus() },
                )
            }
        }
    }
}
