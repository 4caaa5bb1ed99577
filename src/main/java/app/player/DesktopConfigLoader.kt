/*
 * Loads the desktop config for a given type in two stages. It first shows any cached JSON from
 * configService, then fetches a fresh config from the repository if an internet-capable network is
 * active. The fresh config is serialized with Gson and hashed. That hash, compared with the stored
 * one, decides whether to replace the shown config and to persist the JSON, the hash and the
 * preloaded media.
 */
package app.player

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.cylalix.me.data.model.DesktopConfig
import com.google.gson.Gson
import java.security.MessageDigest

/**
 * type selects which stored JSON and hash are read and written, so entries for different types
 * stay separate.
 */
internal suspend fun DesktopConfigViewModel.loadDesktopConfig(type: Int) {
        isLoading.value = true
        _error.value = null
        try {
            // The cache is shown before the network check so offline users still see content; a
            // blank or unparsable cache leaves _config untouched.
            val saved = configService.readConfigJson(type)
            if (!saved.isNullOrBlank()) {
                val cached = Gson().fromJson(saved, DesktopConfig::class.java)
                _config.value = cached
            }
        } catch (ignored: Exception) {
        }

        val networkOk = try {
            val cm = getApplication<Application>().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val net = cm.activeNetwork
            // Any exception while querying connectivity counts as offline.
            net != null && (cm.getNetworkCapabilities(net)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false)
        } catch (ignored: Exception) {
            false
        }
        if (!networkOk) {
            isLoading.value = false
            // Offline with a cached config, no error is set.
            if (_config.value == null) {
                _error.value = "网络不可用"
            }
            return
        }

        repository.restoreSession()
        repository.fetchDesktopConfig()
            .onSuccess { resolved ->
                val gson = Gson()
                val json = try {
                    gson.toJson(resolved)
                } catch (ignored: Exception) {
                    null
                }
                // SHA-256 of the serialized config, as lowercase hex
                val hash = if (json != null) {
                    val digest = MessageDigest.getInstance("SHA-256")
                    val bytes = json.toByteArray(Charsets.UTF_8)
                    val hashBytes = digest.digest(bytes)
                    val builder = StringBuilder(hashBytes.size * 2)
                    for (byte in hashBytes) {
                        // %02x keeps leading zeros, so byte 0x0a gives "0a" and the 32-byte digest
                        // becomes 64 characters.
                        builder.append(String.format("%02x", byte))
                    }
                    builder.toString()
                } else {
                    null
                }
                val storedHash = try {
                    configService.readConfigHash(type)
                } catch (ignored: Exception) {
                    null
                }
                // A failed serialization makes hash null, so changed is false and the shown config
                // is replaced only if none is shown.
                val changed = hash != null && hash != storedHash
                val noStoredHash = storedHash.isNullOrBlank()
                if (changed || _config.value == null) {
                    _config.value = resolved
                }
                // Persist only when the config changed or no hash has been stored yet
                if (json != null && hash != null && (changed || noStoredHash)) {
                    try {
                        configService.persistConfigJson(type, json)
                        try {
                            configService.persistConfigHash(type, hash)
                        } catch (ignored: Exception) {
                        }
                    } catch (ignored: Exception) {
                    }
                    try {
                        preloadMedia(resolved)
                    } catch (ignored: Exception) {
                    }
                }
            }
            .onFailure {
                // The error is set even when a cached config is already shown.
                _error.value = it.message ?: "加载桌面配置失败"
            }
        isLoading.value = false
    }
