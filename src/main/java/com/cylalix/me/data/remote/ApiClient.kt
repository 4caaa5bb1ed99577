package com.cylalix.me.data.remote

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one HTTP client of the app. The server's base URL is the system property
 * [BASE_URL_PROPERTY]; its default is the server stand-in on this machine. Every request carries
 * the device id and the activation code in the headers named below.
 */
object ApiClient {
    const val BASE_URL_PROPERTY = "cylalix.api.base_url"
    const val DEFAULT_BASE_URL = "http://localhost:8080/"
    const val HEADER_DEVICE_ID = "X-Device-Id"
    const val HEADER_ACTIVATION_CODE = "X-Activation-Code"

    /** Server codes that revoke the device's activation. */
    val LOGOUT_ERROR_CODES = setOf(401, 403)

    @Volatile
    var deviceId: String = ""

    @Volatile
    var activationCode: String = ""

    var onLogoutRequired: (() -> Unit)? = null

    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .header(HEADER_DEVICE_ID, deviceId)
                    .header(HEADER_ACTIVATION_CODE, activationCode)
                    .build()
            )
        }
        .build()

    // Built on first use, so the base URL setting may be made until then.
    val apiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty(BASE_URL_PROPERTY) ?: DEFAULT_BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
