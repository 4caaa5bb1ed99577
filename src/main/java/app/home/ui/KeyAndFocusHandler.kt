package app.home.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.input.key.KeyEvent
import app.player.VodTab
import app.player.VodHomeViewModel
import app.vod.ui.NavSection

internal class KeyAndFocusHandler(
    private val onBackOrViewModel:Any?,
    private val onSelectOrFocusState:Any?,
    private val focus:MutableState<Any?>,
    private val kind:Int
):(Any?) -> Any?{
    /**
     * A kind of 0 handles key events and returns whether they were consumed; any other value
     * handles focus changes.
     */
    override fun invoke(input:Any?):Any? = if(kind==0)((input as KeyEvent).nativeKeyEvent.let{nativeEvent ->
        val onBack = onBackOrViewModel as (() -> Unit)?
        val keyCode = nativeEvent.keyCode
        val action = nativeEvent.action
        // Back (4) on key-down (0) calls onBack.
        if(action==0&&keyCode==4){
            onBack?.invoke()
            true
        }else when(keyCode){
            // Center and Enter keys act only on key-up (1); a true flag is cleared instead of
            // calling onSelectOrFocusState.
            23,66,160 -> {
                if(action==1)when{
                    focus.value as Boolean -> focus.value=false
                    else -> (onSelectOrFocusState as (() -> Unit)?)?.invoke()
                }
                true
            }

            else -> if(action==0){
                onBack?.invoke()
                true
            }else{
                false
            }
        }
    })else{
        val focusState = input as FocusState
        if(focusState.isFocused){
            focus.value=NavSection.TOP_NAV
            (onBackOrViewModel as VodHomeViewModel).updateFocus(onSelectOrFocusState as VodTab)
        }
        Unit
    }
}
