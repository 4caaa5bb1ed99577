package com.cylalix.me

import com.cylalix.me.data.remote.ApiClient
import stubs.server.StubServer

/** Starts the server stand-in once per test JVM and points the app's base URL setting at it. */
object TestServer {
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty(ApiClient.BASE_URL_PROPERTY, it.baseUrl()) }
    }
}
