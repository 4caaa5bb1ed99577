package app.player

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.cylalix.me.data.repository.TvRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ShortVideoViewModel(application: Application) : AndroidViewModel(application) {
    val repository = TvRepository(application)

    /**
     * Starts true so the first frame shows a loading state, not empty content.
     */
    val _loading = MutableStateFlow(true)
    val loading = _loading.asStateFlow()
    val _loggedIn = MutableStateFlow(false)
    val loggedIn = _loggedIn.asStateFlow()
    val _vip = MutableStateFlow(false)
    val vip = _vip.asStateFlow()
    val _avatar = MutableStateFlow<String?>(null)
    val avatar = _avatar.asStateFlow()
    val _userName = MutableStateFlow("guest")
    val userName = _userName.asStateFlow()
    val _expireTime = MutableStateFlow(0L)
    val expireTime = _expireTime.asStateFlow()
    val _points = MutableStateFlow(0)
    val points = _points.asStateFlow()
    /**
     * These are assigned once in init, which runs after the property initializers above.
     */
    val deviceId: StateFlow<String>
    val _message: MutableStateFlow<String?>
    val message: StateFlow<String?>

    init {
        val deviceIdFlow = MutableStateFlow("")
        deviceId = deviceIdFlow.asStateFlow()
        _message = MutableStateFlow(null)
        message = _message.asStateFlow()
        // The device id is set inside the constructor, so collectors never see the empty
        // placeholder.
        deviceIdFlow.value = repository.obtainDeviceId()
        viewModelScope.launch {
        }
    }

}
