/*
 * Gives every Context one preferences DataStore named app_preferences, with no migrations, whose
 * work runs in a scope on Dispatchers.IO with a SupervisorJob.
 */
package app.desktop.remote

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
    name = "app_preferences",
    produceMigrations = { listOf() },
    scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
)
