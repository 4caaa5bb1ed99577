/*
 * Wraps the app's server API for live-TV channels, categories, desktop config, program guides,
 * video-on-demand lists, details, episodes, play URLs, short videos and activation. Most fetches
 * return a Result. A response counts as success only when its code is 0 and its data is non-null.
 * For several on-demand calls, the server's data may be a proxy descriptor holding request_url and
 * request_method. In that case executeRemoteRequest performs that request itself and, when decrypt
 * is 1, posts the raw reply back to a matching post endpoint to obtain usable JSON. The program
 * guide is cached in companion fields shared by every instance, persisted with an expiry, restored
 * at most once per process and refreshed under a mutex.
 */
package com.cylalix.me.data.repository

import app.desktop.remote.ActivationRepository
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.content.edit
import com.cylalix.me.data.model.ActivationData
import com.cylalix.me.data.model.Category
import com.cylalix.me.data.model.Channel
import com.cylalix.me.data.model.DesktopConfig
import com.cylalix.me.data.model.Program
import com.cylalix.me.data.model.ProgramsData
import com.cylalix.me.data.model.ShortVideoItem
import com.cylalix.me.data.model.ShortVideoPage
import com.cylalix.me.data.model.VodCategory
import com.cylalix.me.data.model.VodDetail
import com.cylalix.me.data.model.VodEpisode
import com.cylalix.me.data.model.VodItem
import com.cylalix.me.data.remote.ActivationRequest
import com.cylalix.me.data.remote.ApiClient
import com.cylalix.me.data.remote.ApiResponse
import com.cylalix.me.data.remote.ApiService
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID

/**
 * 统一的数据仓库，负责与服务器进行交互。
 */
class TvRepository(private val context: Context) {

    /**
     * Everything here lives at process level, so separate TvRepository instances read and write
     * the same program cache and restore flag.
     */
    companion object {
        private const val LOG_TAG = "TvRepository"
        private const val PREFS_DEVICE = "device_prefs"
        private const val PREF_DEVICE_ID = "device_unique_id"
        private const val PREF_EXPIRES_AT = "programs_expires_at_ms"
        private const val PREF_PROGRAMS_JSON = "programs_json"
        private const val PROGRAMS_CACHE = "programs_cache"
        /**
         * A proxy descriptor whose decrypt field equals this value has its raw reply sent back to
         * the server for conversion. Any other value, or a missing field, means the reply is
         * parsed as JSON directly.
         */
        private const val REMOTE_DECRYPT_MODE_ENCRYPTED = 1
        /**
         * The fetchPrograms fast path reads this without the mutex, so it is volatile to make
         * writes from another thread visible.
         */
        @Volatile
        var cachedPrograms: ProgramsData? = null
            private set
        @Volatile
        private var programsExpiresAt: Long = 0L
        @Volatile
        private var cacheRestored = false
        /**
         * Serialises guide refreshes so that concurrent callers trigger a single network request;
         * the ones that were waiting then see the new cache through the second check.
         */
        private val cacheMutex = Mutex()
        // Proxy descriptors name third-party URLs: they go out without the app's own headers.
        private val proxyClient = OkHttpClient()
        @Volatile
        var programsByChannel: Map<Int, List<Program>> = emptyMap()
            private set

        /**
         * 解析选集列表的 JSON
         */
        private fun parseEpisodes(data: JsonElement): List<VodEpisode>? {
            // Accepts a bare array, or an object whose "list" or "data" member is an array, with
            // "list" checked first. Any other shape gives null, which callers report as a failure.
            // An empty array gives an empty list.
            val list = when {
                data.isJsonArray -> data.asJsonArray
                data.isJsonObject -> {
                    val o = data.asJsonObject
                    when {
                        o.has("list") && o.get("list").isJsonArray -> o.get("list").asJsonArray
                        o.has("data") && o.get("data").isJsonArray -> o.get("data").asJsonArray
                        else -> return null
                    }
                }
                else -> return null
            }
            val gson = Gson()
            // Each element is converted on its own, and elements Gson cannot map are dropped
            // instead of failing the whole list.
            return list.mapNotNull { e -> runCatching { gson.fromJson(e, VodEpisode::class.java) }.getOrNull() }
        }

        /**
         * 解析 vod 列表的 JSON 结构。
         * 支持以下结构：
         * 1. { "code":0, "list":[...] }
         * 2. { "code":0, "data":[...] }
         * 3. [ {...}, {...} ]
         */
        private fun parseVodItems(data: JsonElement): List<VodItem>? {
            // Same shape rules as parseEpisodes: a bare array or an object whose "list" or "data"
            // member is an array, with anything else giving null.
            val list = when {
                data.isJsonArray -> data.asJsonArray
                data.isJsonObject -> {
                    val o = data.asJsonObject
                    when {
                        o.has("list") && o.get("list").isJsonArray -> o.get("list").asJsonArray
                        o.has("data") && o.get("data").isJsonArray -> o.get("data").asJsonArray
                        else -> return null
                    }
                }
                else -> return null
            }
            val gson = Gson()
            return list.mapNotNull { e -> runCatching { gson.fromJson(e, VodItem::class.java) }.getOrNull() }
        }

        /**
         * Guide channels are keyed by strings. Keys that parse as Int become map keys, and other
         * keys are skipped, so "12" maps to 12 while "abc" is dropped. Each Program is rebuilt
         * with that numeric key as its channel id.
         */
        private fun groupProgramsByChannel(data: ProgramsData): Map<Int, List<Program>> {
            val channels = data.channels ?: return emptyMap()
            val result = HashMap<Int, List<Program>>(channels.size)
            channels.forEach { (channelKey, programs) ->
                val channelId = channelKey.toIntOrNull() ?: return@forEach
                result[channelId] = programs.map {
                    Program(it.id, channelId, it.title, it.startTime, it.endTime, it.description)
                }
            }
            return result
        }

        /**
         * Produces the text body for a proxied request. A null or JSON-null body becomes an empty
         * string, so a body-carrying method still gets a request body.
         */
        private fun formatRequestBody(body: JsonElement?, contentType: String): String {
            if (body == null || body.isJsonNull) return ""

            // For form encoding, each entry with a non-blank key and a non-null value becomes
            // URL-encoded key=value, and the pairs are joined with &. String values are used
            // unquoted, and nested objects or arrays are sent as JSON text. Example: {"a":"x
            // y","n":3} gives a=x+y&n=3.
            if (contentType.contains("application/x-www-form-urlencoded", ignoreCase = true) && body.isJsonObject) {
                return body.asJsonObject.entrySet().mapNotNull { (key, value) ->
                    if (key.isBlank() || value == null || value.isJsonNull) return@mapNotNull null
                    val encodedValue = when {
                        value.isJsonPrimitive -> {
                            val primitive = value.asJsonPrimitive
                            if (primitive.isString) primitive.asString else primitive.toString()
                        }
                        else -> value.toString()
                    }
                    "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(encodedValue, "UTF-8")}"
                }.joinToString("&")
            }

            // For any other content type, a string primitive is sent without quotes, and
            // everything else is sent as its JSON text.
            return if (body.isJsonPrimitive) {
                val primitive = body.asJsonPrimitive
                if (primitive.isString) primitive.asString else primitive.toString()
            } else {
                body.toString()
            }
        }

        /**
         * Looks for play_header on the top-level object first. Failing that, it looks inside a
         * "data" object. If neither holds the field, or the shape is different, no headers are
         * returned.
         */
        private fun parsePlayHeader(data: JsonElement): Map<String, String> {
            val payloadObj = when {
                data.isJsonObject && data.asJsonObject.has("play_header") ->
                    data.asJsonObject
                data.isJsonObject && data.asJsonObject.has("data") &&
                    data.asJsonObject["data"].isJsonObject ->
                    data.asJsonObject["data"].asJsonObject
                else -> null
            } ?: return emptyMap()
            val headerElem = payloadObj["play_header"] ?: return emptyMap()
            return parseHeaders(headerElem)
        }

        /**
         * Uses the same top-level-then-"data" lookup as parsePlayHeader. A play_url that is not a
         * primitive makes asString throw, and runCatching turns that into null.
         */
        private fun parsePlayUrl(data: JsonElement): String? {
            val payloadObj = when {
                data.isJsonObject && data.asJsonObject.has("play_url") ->
                    data.asJsonObject
                data.isJsonObject && data.asJsonObject.has("data") &&
                    data.asJsonObject["data"].isJsonObject ->
                    data.asJsonObject["data"].asJsonObject
                else -> null
            } ?: return null
            return runCatching { payloadObj["play_url"]?.asString }.getOrNull()
        }

        /**
         * 生成设备信息字符串（品牌 + 型号 + 系统版本）。
         */
        private fun getDeviceInfo(): String {
            val brand = Build.BRAND ?: ""
            val model = Build.MODEL ?: ""
            val device = Build.DEVICE ?: ""
            val osVersion = Build.VERSION.RELEASE ?: ""
            val apiLevel = Build.VERSION.SDK_INT

            return "$brand $model ($device) Android $osVersion (API $apiLevel)"
        }

        /**
         * 生成更友好的设备名称，优先组合 MANUFACTURER 与 MODEL。
         */
        private fun getDeviceName(): String {
            // The manufacturer gets a capitalised first letter and is placed before the model
            // unless the model already starts with it, ignoring case. Example: "acme" with "Box 3"
            // gives "Acme Box 3", while "ACME Box" is left as is. An empty manufacturer yields
            // just the model, and if both are empty the fallback name is used.
            val manufacturer = Build.MANUFACTURER.orEmpty()
            val formattedManufacturer = manufacturer.replaceFirstChar {
                it.uppercase(Locale.ROOT)
            }
            val model = Build.MODEL.orEmpty()
            val combined = if (!model.startsWith(formattedManufacturer, ignoreCase = true)) {
                "$formattedManufacturer $model".trim()
            } else {
                model
            }
            return combined.ifEmpty { "Android Device" }
        }

        /**
         * Accepts two forms. An object keeps only primitive values with non-blank keys. An array
         * holds "Name: value" strings split at the first colon, so "X-Token: a:b" gives key
         * X-Token and value "a:b". Lines with no colon, or with a colon first, are skipped. For
         * repeated names, toMap keeps the last value.
         */
        private fun parseHeaders(headersElement: JsonElement?): Map<String, String> {
            if (headersElement == null || headersElement.isJsonNull)
                return emptyMap()
            return when {
                headersElement.isJsonObject -> {
                    headersElement.asJsonObject
                        .entrySet()
                        .mapNotNull { (key, value) ->
                            if (key.isBlank() || value == null || value.isJsonNull) return@mapNotNull null
                            if (!value.isJsonPrimitive) return@mapNotNull null
                            key to value.asString
                        }
                        .toMap()
                }
                headersElement.isJsonArray -> {
                    headersElement.asJsonArray.mapNotNull { element ->
                        if (element == null || element.isJsonNull || !element.isJsonPrimitive) return@mapNotNull null
                        val line = element.asString
                        val separator = line.indexOf(':')
                        if (separator <= 0) return@mapNotNull null
                        val key = line.substring(0, separator).trim()
                        val value = line.substring(separator + 1).trim()
                        if (key.isBlank()) null else key to value
                    }.toMap()
                }
                else -> emptyMap()
            }
        }

        /**
         * 解析短视频分页数据：数字键为条目（按序号排序），play_header 为播放请求头。
         */
        private fun parseShortVideoPage(data: JsonElement): ShortVideoPage? {
            // Only keys made entirely of digits become items, sorted by numeric value rather than
            // JSON order, so "10" comes after "2". Keys too large for Int, and an empty key, fail
            // toIntOrNull and are skipped. Any key other than play_header that is not numeric is
            // ignored. A Gson error is not caught here and propagates to the caller's catch.
            if (!data.isJsonObject) return null
            val gson = Gson()
            val obj = data.asJsonObject
            // LinkedHashMap keeps the headers in the order they appear in the JSON.
            val header = LinkedHashMap<String, String>()
            val items = obj.entrySet().mapNotNull { (key, value) ->
                if (key == "play_header" && value.isJsonObject) {
                    value.asJsonObject.entrySet().forEach { (headerKey, headerValue) ->
                        if (headerValue != null && headerValue.isJsonPrimitive) {
                            header[headerKey] = headerValue.asString
                        }
                    }
                    return@mapNotNull null
                }
                if (!key.all { it.isDigit() }) return@mapNotNull null
                if (!value.isJsonObject) return@mapNotNull null
                val index = key.toIntOrNull() ?: return@mapNotNull null
                val item = gson.fromJson(value, ShortVideoItem::class.java) ?: return@mapNotNull null
                index to item
            }.sortedBy { it.first }.map { it.second }
            return ShortVideoPage(items, header)
        }

        /**
         * Unwraps a "data" object when one is present and otherwise parses the element itself. A
         * non-object, or a Gson failure, gives null.
         */
        private fun parseVodDetail(data: JsonElement): VodDetail? {
            val target = when {
                data.isJsonObject && data.asJsonObject.has("data") &&
                        data.asJsonObject["data"].isJsonObject -> data.asJsonObject["data"]
                else -> data
            }
            if (!target.isJsonObject) return null
            return runCatching { Gson().fromJson(target, VodDetail::class.java) }.getOrNull()
        }
    }

    private val apiService: ApiService = ApiClient.apiService
    /**
     * An ActivationRepository bound to this context. handleAuthError resets it and
     * verifyActivationCode writes to it; it is internal so other code in the module can reach it.
     */
    internal val authStore = ActivationRepository(context)
    private val deviceInfoPrefs = context.getSharedPreferences(PREFS_DEVICE, Context.MODE_PRIVATE)

    /**
     * Runs before any public call, so ApiClient already carries a device id by the first request,
     * and the guide can be served from disk without a network call.
     */
    init {
        // 设置设备 ID 并恢复节目单缓存
        ApiClient.deviceId = obtainDeviceId()
        restoreProgramsCache(System.currentTimeMillis())
    }

    /**
     * 返回稳定的设备 ID（存储在独立的 pref 文件中）。
     * 组合 ANDROID_ID 与 Build 信息，经 SHA-256 哈希派生 ID。
     */
    fun obtainDeviceId(): String {
        // A non-empty stored id is returned unchanged. The derivation below therefore runs only
        // until an id has been saved, and later changes to the hardware fields do not alter the
        // id.
        return deviceInfoPrefs.getString(PREF_DEVICE_ID, null)?.takeIf { it.isNotEmpty() } ?: run {
            // 构造一个相对稳定的标识
            val sb = StringBuilder()
            // 尝试使用硬件提供的 Android ID
            try {
                val aid = Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
                // One fixed ANDROID_ID value is left out of the seed. A failing Settings lookup is
                // swallowed, so the id is then built from Build fields alone.
                if (!aid.isNullOrEmpty() && aid != "9774d56d682e549c") {
                    sb.append(aid)
                }
            } catch (_: Exception) {
            }

            // 追加一些 Build 信息以增加唯一性
            sb.append(Build.BOARD ?: "")
            sb.append(Build.BRAND ?: "")
            sb.append(Build.DEVICE ?: "")
            sb.append(Build.HARDWARE ?: "")
            sb.append(Build.MANUFACTURER ?: "")
            sb.append(Build.MODEL ?: "")
            sb.append(Build.PRODUCT ?: "")

            // 信息太少时追加随机 UUID
            if (sb.length < 32) {
                sb.append(UUID.randomUUID().toString())
            }

            // 最后，SHA-256 哈希并取前32字符（16 bytes）
            val derived = try {
                // 生成哈希并转换为十六进制短串
                val digest = MessageDigest.getInstance("SHA-256")
                val bytes = digest.digest(sb.toString().toByteArray(Charsets.UTF_8))
                // SHA-256 gives 32 bytes, which become 64 hex characters with two per byte
                // (negative bytes format unsigned). The first 32 characters are kept.
                bytes.joinToString("") { "%02x".format(it) }.substring(0, 32)
            } catch (e: Exception) {
                // 万一哈希失败，退回 UUID
                UUID.randomUUID().toString().replace("-", "").substring(0, 32)
            }

            // 存储并返回
            deviceInfoPrefs.edit { putString(PREF_DEVICE_ID, derived) }
            derived
        }
    }

    /**
     * 持久化节目单缓存
     */
    private fun saveProgramsCache(data: ProgramsData, expiresAt: Long) {
        try {
            context.getSharedPreferences(PROGRAMS_CACHE, Context.MODE_PRIVATE).edit {
                putString(PREF_PROGRAMS_JSON, Gson().toJson(data))
                putLong(PREF_EXPIRES_AT, expiresAt)
            }
        } catch (error: Exception) {
            Log.w(LOG_TAG, "持久化节目单缓存失败", error)
        }
    }

    /**
     * Keeps only the resolved JSON and drops the descriptor's headers. A null result means the
     * fetch could not produce usable data.
     */
    private suspend fun parseDataWith(
        payload: JsonElement,
        requester: suspend (RequestBody) -> ApiResponse<JsonElement>
    ): JsonElement? = executeRemoteRequest(payload, requester)?.json

    /**
     * A non-object payload, or an object missing either request_url or request_method, is real
     * data and is returned unchanged with no headers. Otherwise the descriptor is executed. The
     * result is null for an unmappable descriptor, a blank URL, an empty reply, unparsable JSON or
     * a failed post-back.
     */
    private suspend fun executeRemoteRequest(
        payload: JsonElement,
        requester: suspend (RequestBody) -> ApiResponse<JsonElement>
    ): ResolvedProxyResult? {
        if (!payload.isJsonObject) return ResolvedProxyResult(payload, emptyMap())
        val obj = payload.asJsonObject
        val isRemoteRequest = obj.has("request_url") && obj.has("request_method")
        if (!isRemoteRequest) return ResolvedProxyResult(payload, emptyMap())
        val request = Gson().fromJson(obj, ProxyRequest::class.java) ?: return null
        val url = request.requestUrl.orEmpty().trim()
        if (url.isBlank()) return null
        val proxyHeaders = parseHeaders(request.header)
        // The blocking OkHttp call runs on the IO dispatcher. Network exceptions are not caught
        // here, so they reach the public method's catch and become its generic failure.
        val responseText = withContext(Dispatchers.IO) {
            // The descriptor's own Content-Type header sets both how the body is formatted and its
            // media type. When it is absent, the body has no media type.
            val contentType = proxyHeaders.entries.firstOrNull {
                it.key.equals("Content-Type", ignoreCase = true)
            }?.value.orEmpty()
            // Upper-casing lets a descriptor give "post" or "get" in any case.
            val method = request.requestMethod.orEmpty().uppercase(Locale.ROOT)
            // GET/HEAD 请求不能携带请求体
            val body = if (method == "GET" || method == "HEAD") {
                null
            } else {
                formatRequestBody(request.body, contentType)
                    .toRequestBody(contentType.toMediaTypeOrNull())
            }
            val requestBuilder = Request.Builder().url(url).method(method, body)
            // Content-Length is skipped so OkHttp computes it from the body that is actually sent.
            proxyHeaders.forEach { (name, value) ->
                if (!name.equals("Content-Length", ignoreCase = true)) requestBuilder.addHeader(name, value)
            }
            proxyClient.newCall(requestBuilder.build()).execute().use { response ->
                response.body?.string().orEmpty()
            }
        }
        // A blank reply is treated as failure and is never forwarded to the server.
        if (responseText.isBlank()) return null
        // Without the encrypted mode, the third-party reply must itself be JSON. It is returned
        // with the descriptor's headers so playback can reuse them.
        if ((request.decrypt ?: 0) != REMOTE_DECRYPT_MODE_ENCRYPTED) {
            val parsed = try {
                JsonParser.parseString(responseText)
            } catch (e: Exception) {
                null
            } ?: return null
            return ResolvedProxyResult(parsed, proxyHeaders)
        }
        // In the encrypted mode, the raw reply text is posted through the caller's requester to
        // the app server. Only a code 0 response with data counts as resolved; any other code gets
        // the logout check.
        val encryptedPayload = responseText.toRequestBody("application/json; charset=utf-8".toMediaType())
        val parsedResponse = requester(encryptedPayload)
        return if (parsedResponse.code == 0 && parsedResponse.data != null) {
            ResolvedProxyResult(parsedResponse.data, proxyHeaders)
        } else {
            handleAuthError(parsedResponse.code)
            null
        }
    }

    /**
     * Codes outside LOGOUT_ERROR_CODES are ignored. A listed code clears the stored activation and
     * ApiClient's code before notifying the logout listener, so requests sent after that carry an
     * empty code.
     */
    private suspend fun handleAuthError(code: Int) {
        if (code !in ApiClient.LOGOUT_ERROR_CODES) return
        Log.w(LOG_TAG, "收到需要退出的错误码: $code")
        authStore.resetActivation()
        ApiClient.activationCode = ""
        ApiClient.onLogoutRequired?.invoke()
    }

    /**
     * The usual pattern: code 0 with non-null data succeeds. Any other code is checked for logout
     * and fails with the server's message. An exception is logged and replaced by a fixed message.
     */
    suspend fun fetchAllChannels(): Result<List<Channel>> = try {
        val response = apiService.getAllChannels()
        if (response.code == 0 && response.data != null) {
            Result.success(response.data)
        } else {
            handleAuthError(response.code)
            Result.failure(Exception(response.message))
        }
    } catch (e: Exception) {
        Log.e(LOG_TAG, "获取频道失败", e)
        Result.failure(Exception("获取频道失败"))
    }

    suspend fun fetchCategories(): Result<List<Category>> = try {
        val response = apiService.getCategories()
        if (response.code == 0 && response.data != null) {
            Result.success(response.data)
        } else {
            handleAuthError(response.code)
            Result.failure(Exception(response.message))
        }
    } catch (e: Exception) {
        Log.e(LOG_TAG, "获取分类失败", e)
        Result.failure(Exception("获取分类失败"))
    }

    suspend fun fetchDesktopConfig(): Result<DesktopConfig> = try {
        val response = apiService.getDesktopConfig()
        if (response.code == 0 && response.data != null) {
            Result.success(response.data)
        } else {
            handleAuthError(response.code)
            Result.failure(Exception(response.message))
        }
    } catch (e: Exception) {
        Log.e(LOG_TAG, "获取桌面配置失败", e)
        Result.failure(Exception("获取桌面配置失败"))
    }

    /**
     * Returns a fresh cache without locking. Otherwise it rechecks under the mutex and fetches.
     * When a fetch fails, it returns the last cached guide even if that guide has expired.
     */
    suspend fun fetchPrograms(): Result<ProgramsData> {
        val now = System.currentTimeMillis()
        // This is a no-op once the flag is set; it only matters if the flag was still unset.
        restoreProgramsCache(now)
        val cached = cachedPrograms
        if (cached != null && now < programsExpiresAt) {
            return Result.success(cached)
        }
        return cacheMutex.withLock {
            // Expiry is measured from this moment inside the lock. A caller that waited on the
            // mutex finds the cache just refreshed by another caller and returns it at the second
            // check.
            val requestedAt = System.currentTimeMillis()
            val cachedAgain = cachedPrograms
            if (cachedAgain != null && requestedAt < programsExpiresAt) {
                return@withLock Result.success(cachedAgain)
            }
            try {
                val response = apiService.getPrograms()
                if (response.code == 0 && response.data != null) {
                    val data = response.data
                    // expires is taken as minutes, and values of zero or below fall back to 10.
                    // Example: expires 30 at requestedAt T gives T + 1,800,000 ms.
                    val expiryMinutes = data.expires.takeIf { it > 0 } ?: 10L
                    val expiryAt = requestedAt + expiryMinutes * 60_000L
                    // The in-memory fields are updated before persisting, so a failed save cannot
                    // prevent this process from using the new guide.
                    cachedPrograms = data
                    programsExpiresAt = expiryAt
                    programsByChannel = groupProgramsByChannel(data)
                    saveProgramsCache(data, expiryAt)
                    Result.success(data)
                } else {
                    handleAuthError(response.code)
                    // A server-side failure still returns the previous guide when one exists,
                    // after the logout check.
                    if (cachedAgain != null) {
                        Result.success(cachedAgain)
                    } else {
                        Result.failure(Exception(response.message))
                    }
                }
            } catch (e: Exception) {
                Log.e(LOG_TAG, "获取节目单失败", e)
                if (cachedAgain != null) {
                    Result.success(cachedAgain)
                } else {
                    Result.failure(Exception("获取节目单失败"))
                }
            }
        }
    }

    /**
     * The GET result may be real data or a proxy descriptor. parseDataWith resolves a descriptor,
     * using postShortRecommend with the same page for the encrypted post-back.
     */
    suspend fun fetchShortRecommend(page: Int?): Result<ShortVideoPage> = try {
        val response = apiService.getShortRecommend(page)
        if (response.code == 0 && response.data != null) {
            val json = parseDataWith(response.data) { body ->
                apiService.postShortRecommend(page, body)
            }
            if (json == null) {
                Result.failure(Exception("获取小视频推荐失败"))
            } else {
                parseShortVideoPage(json)?.let { Result.success(it) }
                    ?: Result.failure(Exception("获取小视频推荐失败"))
            }
        } else {
            handleAuthError(response.code)
            Result.failure(Exception(response.message))
        }
    } catch (e: Exception) {
        Log.e(LOG_TAG, "获取小视频推荐失败", e)
        Result.failure(Exception("获取小视频推荐失败"))
    }

    /**
     * A null user type from the store is reported as "guest".
     */
    suspend fun fetchUserName(): String = authStore.userTypeFlow.first() ?: "guest"

    suspend fun fetchVodCategories(): Result<List<VodCategory>> = try {
        val response = apiService.getVodCategories()
        if (response.code == 0 && response.data != null) {
            Result.success(response.data)
        } else {
            handleAuthError(response.code)
            Result.failure(Exception(response.message))
        }
    } catch (e: Exception) {
        Log.e(LOG_TAG, "获取影视分类失败", e)
        Result.failure(Exception("获取影视分类失败"))
    }

    /**
     * The same resolve-then-parse flow as the list fetches, with postVodDetail used for the
     * post-back and parseVodDetail for the shape.
     */
    suspend fun fetchVodDetail(id: String): Result<VodDetail> = try {
        val response = apiService.getVodDetail(id)
        if (response.code == 0 && response.data != null) {
            val json = parseDataWith(response.data) { body ->
                apiService.postVodDetail(id, body)
            }
            if (json == null) {
                Result.failure(Exception("获取影视详情失败"))
            } else {
                parseVodDetail(json)?.let { Result.success(it) }
                    ?: Result.failure(Exception("获取影视详情失败"))
            }
        } else {
            handleAuthError(response.code)
            Result.failure(Exception(response.message))
        }
    } catch (e: Exception) {
        Log.e(LOG_TAG, "获取影视详情失败", e)
        Result.failure(Exception("获取影视详情失败"))
    }

    /**
     * The episode page number is passed both to the GET and to the post-back, so the resolved data
     * matches the page requested.
     */
    suspend fun fetchVodEpisodes(id: String, page: Int): Result<List<VodEpisode>> = try {
        val response = apiService.getVodEpisodes(id, page)
        if (response.code == 0 && response.data != null) {
            val json = parseDataWith(response.data) { body ->
                apiService.postVodEpisodes(id, page, body)
            }
            if (json == null) {
                Result.failure(Exception("获取影视选集失败"))
            } else {
                parseEpisodes(json)?.let { Result.success(it) }
                    ?: Result.failure(Exception("获取影视选集失败"))
            }
        } else {
            handleAuthError(response.code)
            Result.failure(Exception(response.message))
        }
    } catch (e: Exception) {
        Log.e(LOG_TAG, "获取影视选集失败", e)
        Result.failure(Exception("获取影视选集失败"))
    }

    /**
     * The resolved JSON must be one of the list shapes that parseVodItems accepts. An empty array
     * gives success with an empty list.
     */
    suspend fun fetchVodList(categoryId: String, page: Int?): Result<List<VodItem>> = try {
        val response = apiService.getVodList(categoryId, page)
        if (response.code == 0 && response.data != null) {
            val json = parseDataWith(response.data) { body ->
                apiService.postVodList(categoryId, page, body)
            }
            if (json == null) {
                Result.failure(Exception("获取影视列表失败"))
            } else {
                parseVodItems(json)?.let { Result.success(it) }
                    ?: Result.failure(Exception("获取影视列表失败"))
            }
        } else {
            handleAuthError(response.code)
            Result.failure(Exception(response.message))
        }
    } catch (e: Exception) {
        Log.e(LOG_TAG, "获取影视列表失败", e)
        Result.failure(Exception("获取影视列表失败"))
    }

    /**
     * Calls executeRemoteRequest directly instead of parseDataWith so that the proxy headers
     * survive. If the resolved JSON has a non-empty play_header, those headers are used. Otherwise
     * the descriptor's headers are returned, so a header it sent for the proxied request is reused
     * for playback.
     */
    suspend fun fetchPlayUrl(id: String): Result<Pair<String, Map<String, String>>> = try {
        val response = apiService.getVodPlay(id)
        if (response.code == 0 && response.data != null) {
            val resolved = executeRemoteRequest(response.data) { body ->
                apiService.postVodPlay(id, body)
            }
            if (resolved == null) {
                Result.failure(Exception("获取播放地址失败"))
            } else {
                // A missing, non-string or whitespace-only play_url becomes blank and fails below.
                val url = parsePlayUrl(resolved.json)?.trim().orEmpty()
                val responseHeaders = parsePlayHeader(resolved.json)
                if (url.isBlank()) {
                    Result.failure(Exception("获取播放地址失败"))
                } else {
                    Result.success(url to (responseHeaders.takeIf { it.isNotEmpty() } ?: resolved.proxyHeaders))
                }
            }
        } else {
            handleAuthError(response.code)
            Result.failure(Exception(response.message))
        }
    } catch (e: Exception) {
        Log.e(LOG_TAG, "获取播放地址失败", e)
        Result.failure(Exception("获取播放地址失败"))
    }

    /**
     * Shares parseVodItems with fetchVodList and searchVod, so all three accept the same list
     * shapes.
     */
    suspend fun fetchVodRecommend(page: Int?): Result<List<VodItem>> = try {
        val response = apiService.getVodRecommend(page)
        if (response.code == 0 && response.data != null) {
            val json = parseDataWith(response.data) { body ->
                apiService.postVodRecommend(page, body)
            }
            if (json == null) {
                Result.failure(Exception("获取影视推荐失败"))
            } else {
                parseVodItems(json)?.let { Result.success(it) }
                    ?: Result.failure(Exception("获取影视推荐失败"))
            }
        } else {
            handleAuthError(response.code)
            Result.failure(Exception(response.message))
        }
    } catch (e: Exception) {
        Log.e(LOG_TAG, "获取影视推荐失败", e)
        Result.failure(Exception("获取影视推荐失败"))
    }

    /**
     * 恢复会话状态：设置设备 ID 与已保存的激活码。
     */
    suspend fun restoreSession() {
        // Reapplies the device id and the stored activation code to ApiClient; a missing code
        // becomes an empty string.
        ApiClient.deviceId = obtainDeviceId()

        val storedCode = authStore.activationCodeFlow.first()
        ApiClient.activationCode = storedCode.orEmpty()
    }

    /**
     * 检查当前会话是否有效（激活状态和过期时间），过期时重置激活状态。
     */
    suspend fun checkSessionValid(): Boolean {
        // 检查激活码和过期时间
        val isActivated = authStore.isActivatedFlow.first()
        if (!isActivated) return false

        // The stored expiry is read as epoch milliseconds. A missing or non-numeric value becomes
        // 0, which counts as no expiry. A time in the past resets activation and reports the
        // session as invalid.
        val storedExpire = authStore.expireTimeFlow.first()?.toLongOrNull() ?: 0L
        if (storedExpire > 0L && System.currentTimeMillis() > storedExpire) {
            authStore.resetActivation()
            return false
        }

        return true
    }

    /**
     * Runs only once per process, and the flag is set even if reading fails. Only unexpired,
     * non-blank JSON is loaded, so expired data on disk never becomes the stale fallback in
     * fetchPrograms.
     */
    private fun restoreProgramsCache(now: Long) {
        if (cacheRestored) return
        try {
            val prefs = context.getSharedPreferences(PROGRAMS_CACHE, Context.MODE_PRIVATE)
            val expiresAt = prefs.getLong(PREF_EXPIRES_AT, 0L)
            val json = prefs.getString(PREF_PROGRAMS_JSON, null)
            if (expiresAt > now && !json.isNullOrBlank()) {
                // A Gson failure is caught below and logged, which leaves the cache empty.
                Gson().fromJson(json, ProgramsData::class.java)?.let { data ->
                    cachedPrograms = data
                    programsExpiresAt = expiresAt
                    programsByChannel = groupProgramsByChannel(data)
                }
            }
        } catch (error: Exception) {
            Log.w(LOG_TAG, "恢复节目单缓存失败", error)
        } finally {
            cacheRestored = true
        }
    }

    /**
     * The keyword is passed unchanged to both the GET and the post-back.
     */
    suspend fun searchVod(keyword: String): Result<List<VodItem>> = try {
        val response = apiService.searchVod(keyword)
        if (response.code == 0 && response.data != null) {
            val json = parseDataWith(response.data) { body ->
                apiService.postSearchVod(keyword, body)
            }
            if (json == null) {
                Result.failure(Exception("搜索影视失败"))
            } else {
                parseVodItems(json)?.let { Result.success(it) }
                    ?: Result.failure(Exception("搜索影视失败"))
            }
        } else {
            handleAuthError(response.code)
            Result.failure(Exception(response.message))
        }
    } catch (e: Exception) {
        Log.e(LOG_TAG, "搜索影视失败", e)
        Result.failure(Exception("搜索影视失败"))
    }

    /**
     * 验证激活码，成功时自动保存会话状态。
     */
    suspend fun verifyActivationCode(code: String): Result<ActivationData> = try {
        // The device id, the friendly name and the detailed info string are all sent with the
        // code. The client version falls back to "1.0.0" if the package lookup fails or has no
        // version name.
        val deviceId = obtainDeviceId()
        val deviceName = getDeviceName()
        val deviceInfo = getDeviceInfo()
        val clientVersion = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "1.0.0"
        } catch (e: Exception) {
            "1.0.0"
        }

        val request = ActivationRequest(
            activationCode = code,
            deviceId = deviceId,
            deviceName = deviceName,
            deviceInfo = deviceInfo,
            clientVersion = clientVersion
        )

        val response = apiService.verifyActivationCode(request)
        // On success, the code, expiry, user type and codeType are saved, with codeType stored
        // under channelId. ApiClient's code is updated so later requests carry it. A failure code
        // returns the server message without the logout check, and any exception is reported as a
        // network error.
        if (response.code == 0 && response.data != null) {
            val data = response.data
            authStore.saveCoreAuth(
                activationCode = data.activationCode,
                expireTimeMs = data.expireTime,
                userType = data.userType,
                channelId = data.codeType
            )
            ApiClient.activationCode = data.activationCode
            Result.success(data)
        } else {
            Result.failure(Exception(response.message))
        }
    } catch (e: Exception) {
        Log.e(LOG_TAG, "验证激活码失败", e)
        Result.failure(Exception("网络错误，请检查网络连接"))
    }

    /**
     * 读取已保存的激活码类型。
     */
    suspend fun loadStoredCodeType(): Int? =
        authStore.codeTypeFlow.first()?.toIntOrNull()
}
