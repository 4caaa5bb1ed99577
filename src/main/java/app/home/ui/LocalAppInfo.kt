/*
 * Holds an app's package name, display name and nullable icon string.
 */
package app.home.ui

data class LocalAppInfo(
    val packageName: String,
    val name: String,
    val iconBase64: String?
)
