/*
 * Holds activation and login state for the player screens as state flows, each exposed read-only
 * beside its public mutable flow. Construction reads the device id, installs a global logout
 * callback and launches a coroutine. That coroutine restores the session and, if it is still
 * valid, fills expiry, user name, points and last channel from storage before ending loading.
 * onConfirm verifies an entered code and fills the same fields from the server reply. onBack
 * clears the message that a failed confirm leaves.
 */
package app.player

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.desktop.remote.ActivationRepository
import com.cylalix.me.data.remote.ApiClient
import com.cylalix.me.data.repository.TvRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ShortVideoViewModel(application: Application) : AndroidViewModel(application) {
    val repository = TvRepository(application)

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
    val _lastChannelId = MutableStateFlow<Int?>(null)
    val lastChannelId = _lastChannelId.asStateFlow()
    /**
     * These three are declared without initializers and assigned in init, so init must set each
     * one before the object is used.
     */
    val deviceId: StateFlow<String>
    val _message: MutableStateFlow<String?>
    val message: StateFlow<String?>

    init {
        val deviceIdFlow = MutableStateFlow("")
        deviceId = deviceIdFlow.asStateFlow()
        _message = MutableStateFlow(null)
        message = _message.asStateFlow()
        // The device id is read synchronously during construction, before the session coroutine
        // starts.
        deviceIdFlow.value = repository.obtainDeviceId()
        // A logout code from any call has already reset the stored activation; the activation
        // screen comes back.
        ApiClient.onLogoutRequired = { _loggedIn.value = false }
        viewModelScope.launch {
            repository.restoreSession()
            // An expired activation is reset by checkSessionValid and stays logged out.
            if (repository.checkSessionValid()) {
                val store = ActivationRepository(application)
                // Stored values are strings: an expiry that is missing or not a number becomes 0,
                // and a missing or non-numeric channel id becomes null.
                _expireTime.value = store.expireTimeFlow.first()?.toLongOrNull() ?: 0L
                _userName.value = repository.fetchUserName()
                _points.value = repository.loadStoredCodeType() ?: 0
                _lastChannelId.value = store.lastChannelIdFlow.first()?.toIntOrNull()
                _loggedIn.value = true
            }
            // Loading ends once the checks finish, whether or not the session was valid.
            _loading.value = false
        }
    }

    /** 确认激活码：验证期间 vip 为 true，失败时 message 为服务器的提示。 */
    fun onConfirm(code: String) {
        viewModelScope.launch {
            // vip goes back to false after either outcome, because the reset follows both result
            // handlers.
            _vip.value = true
            repository.verifyActivationCode(code)
                .onSuccess { data ->
                    _expireTime.value = data.expireTime
                    // A missing user type or code type falls back to guest and 0, the same
                    // defaults as the initial flows.
                    _userName.value = data.userType ?: "guest"
                    _points.value = data.codeType ?: 0
                    _loggedIn.value = true
                }
                .onFailure { _message.value = it.message }
            _vip.value = false
        }
    }

    /** Clears the error, so the same message can show again. */
    fun onBack() {
        _message.value = null
    }

}
