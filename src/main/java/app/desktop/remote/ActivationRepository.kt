/*
 * Persists activation state and cached desktop configs in the shared preferences DataStore,
 * storing every value, flags and numbers included, as a string. Callers observe fields through
 * flows and write them with saveCoreAuth, resetActivation or clearSession, each a single edit
 * transaction. Cached config JSON and hash are read and written by type, which picks the hotel or
 * home keys.
 */
package app.desktop.remote

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class ActivationRepository(private val context: Context) {
    
    companion object {
        private val ACTIVATION_CODE_KEY = stringPreferencesKey("activation_code")
        private val IS_ACTIVATED_KEY = stringPreferencesKey("is_activated")
        private val EXPIRE_TIME_KEY = stringPreferencesKey("expire_time")
        private val USER_TYPE_KEY = stringPreferencesKey("user_type")
        private val CODE_TYPE_KEY = stringPreferencesKey("code_type")
        /**
         * Unlike the other keys it is public; in this class only lastChannelIdFlow reads it and
         * only clearSession removes it.
         */
        val lastChannelIdKey = stringPreferencesKey("last_channel_id")
        private val HOME_CONFIG_JSON_KEY = stringPreferencesKey("desktop_config_json_home")
        private val HOME_CONFIG_HASH_KEY = stringPreferencesKey("desktop_config_hash_home")
        private val HOTEL_CONFIG_JSON_KEY = stringPreferencesKey("desktop_config_json_hotel")
        private val HOTEL_CONFIG_HASH_KEY = stringPreferencesKey("desktop_config_hash_hotel")
    }
    
    /**
     * Each flow maps the whole preferences stream with no distinctUntilChanged, so it gives null
     * until its key is written and may emit again when other keys change.
     */
    val activationCodeFlow: Flow<String?> = context.dataStore.data
        .map { preferences -> preferences[ACTIVATION_CODE_KEY] }
    
    /**
     * Only the exact string "true" counts; a missing key or "false" gives false.
     */
    val isActivatedFlow: Flow<Boolean> = context.dataStore.data
        .map { preferences -> preferences[IS_ACTIVATED_KEY] == "true" }
    
    val expireTimeFlow: Flow<String?> = context.dataStore.data
        .map { preferences -> preferences[EXPIRE_TIME_KEY] }
    
    val userTypeFlow: Flow<String?> = context.dataStore.data
        .map { preferences -> preferences[USER_TYPE_KEY] }
    
    val codeTypeFlow: Flow<String?> = context.dataStore.data
        .map { preferences -> preferences[CODE_TYPE_KEY] }
    
    val lastChannelIdFlow: Flow<String?> = context.dataStore.data
        .map { preferences -> preferences[lastChannelIdKey] }
    
    /**
     * Unlike clearSession, this keeps the expire time, user type, code type and last channel id.
     */
    suspend fun resetActivation() {
        context.dataStore.edit { preferences ->
            preferences.remove(ACTIVATION_CODE_KEY)
            preferences[IS_ACTIVATED_KEY] = "false"
        }
    }

    /**
     * Stores a verified activation; channelId is the code's type (what code_type holds).
     */
    suspend fun saveCoreAuth(activationCode: String, expireTimeMs: Long, userType: String?, channelId: Int?) {
        context.dataStore.edit { preferences ->
            preferences[ACTIVATION_CODE_KEY] = activationCode
            preferences[IS_ACTIVATED_KEY] = "true"
            // Stored as a decimal string, so 5000 becomes "5000" and readers must parse it back to
            // Long.
            preferences[EXPIRE_TIME_KEY] = expireTimeMs.toString()
            // Null removes the key instead of keeping an old value, so userTypeFlow and
            // codeTypeFlow then emit null.
            if (userType != null) preferences[USER_TYPE_KEY] = userType else preferences.remove(USER_TYPE_KEY)
            if (channelId != null) preferences[CODE_TYPE_KEY] = channelId.toString() else preferences.remove(CODE_TYPE_KEY)
        }
    }

    /**
     * Logout: drops the activation and everything stored with it; cached configs stay.
     */
    suspend fun clearSession() {
        context.dataStore.edit { preferences ->
            listOf(ACTIVATION_CODE_KEY, EXPIRE_TIME_KEY, USER_TYPE_KEY, CODE_TYPE_KEY, lastChannelIdKey)
                .forEach { preferences.remove(it) }
            preferences[IS_ACTIVATED_KEY] = "false"
        }
    }

    suspend fun persistConfigJson(type: Int, json: String) {
        // Uses the same type-to-key choice as readConfigHash, so the JSON and hash for one type
        // land in matching slots.
        context.dataStore.edit { it[if (type == 2) HOTEL_CONFIG_JSON_KEY else HOME_CONFIG_JSON_KEY] = json }
    }

    suspend fun persistConfigHash(type: Int, hash: String) {
        context.dataStore.edit { it[if (type == 2) HOTEL_CONFIG_HASH_KEY else HOME_CONFIG_HASH_KEY] = hash }
    }

    // Type 2 selects the hotel config, anything else the home config.
    suspend fun readConfigHash(type: Int): String? {
        // first() takes one snapshot of the store instead of observing it, suspending until the
        // file has been read.
        val preferences = context.dataStore.data.first()
        return preferences[if (type == 2) HOTEL_CONFIG_HASH_KEY else HOME_CONFIG_HASH_KEY]
    }

    suspend fun readConfigJson(type: Int): String? {
        val preferences = context.dataStore.data.first()
        return preferences[if (type == 2) HOTEL_CONFIG_JSON_KEY else HOME_CONFIG_JSON_KEY]
    }
}
