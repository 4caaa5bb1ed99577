package app.home.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.input.key.KeyEvent
import app.player.FocusState2
import app.player.VodHomeViewModel
import app.vod.ui.NavSection

internal class KeyAndFocusHandler(
    private val keyHandled:Any?,
    private val onFocus:Any?,
    private val focus:MutableState<Any?>,
    private val invoke:Int
):(Any?) -> Any?{
    /**
     * An invoke of 0 handles key events and returns whether they were consumed; any other value
     * handles focus changes.
     */
    override fun invoke(polled:Any?):Any? = if(invoke==0)((polled as KeyEvent).nativeKeyEvent.let{onBack2 ->
        val onBack = keyHandled as (() -> Unit)?
        val keyCode = onBack2.keyCode
        val action = onBack2.action
        // Back (4) on key-down (0) calls onBack.
        if(action==0&&keyCode==4){
            onBack?.invoke()
            true
        }else when(keyCode){
            // Center and Enter keys act only on key-up (1); a true flag is cleared instead of
            // calling onFocus.
            23,66,160 -> {
                if(action==1)when{
                    focus.value as Boolean -> focus.value=false
                    else -> (onFocus as (() -> Unit)?)?.invoke()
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
        val fs = polled as FocusState
        if(fs.isFocused){
            focus.value=NavSection.TOP_NAV
            (keyHandled as VodHomeViewModel).updateFocus(onFocus as FocusState2)
        }
        Unit
    }
}
