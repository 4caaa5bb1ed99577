/*
 * Declares the Retrofit endpoints the app calls: activation, live channels, categories, programs,
 * desktop config, update check, short video and VOD. Each method suspends and returns its payload
 * inside an ApiResponse wrapper. The short-video endpoints and most VOD endpoints come as GET/POST
 * pairs on the same path with the same query parameters, and the POST form adds an OkHttp
 * RequestBody. RecommendPostLambda and VodPostLambda choose among those POST forms by an integer
 * variant. Endpoints typed as JsonElement leave parsing of the payload to the caller.
 */
package com.cylalix.me.data.remote

import com.cylalix.me.data.model.ActivationData
import com.cylalix.me.data.model.AppUpdate
import com.cylalix.me.data.model.Category
import com.cylalix.me.data.model.Channel
import com.cylalix.me.data.model.DesktopConfig
import com.cylalix.me.data.model.ProgramsData
import com.cylalix.me.data.model.VodCategory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    @POST("api/activate")
    suspend fun verifyActivationCode(@Body request: ActivationRequest): ApiResponse<ActivationData>

    @GET("api/channels")
    suspend fun getAllChannels(): ApiResponse<List<Channel>>

    @GET("api/categories")
    suspend fun getCategories(): ApiResponse<List<Category>>

    @GET("api/programs")
    suspend fun getPrograms(): ApiResponse<ProgramsData>

    @GET("api/desktop/config")
    suspend fun getDesktopConfig(): ApiResponse<DesktopConfig>

    /**
     * The payload type is nullable, so callers must handle an ApiResponse whose update data is
     * null. The platform parameter is sent as "android" unless a caller passes another value.
     */
    @GET("api/update")
    suspend fun checkUpdate(
        @Query("version_code") versionCode: Int,
        @Query("platform") platform: String = "android"
    ):  ApiResponse<AppUpdate?>

    // Short video APIs
    @GET("api/short/recommend")
    suspend fun getShortRecommend(@Query("page") page: Int? = null): ApiResponse<com.google.gson.JsonElement>

    /**
     * Passing null for page drops the page query parameter, because Retrofit omits null query
     * values. The same holds for every nullable page parameter below.
     */
    @POST("api/short/recommend")
    suspend fun postShortRecommend(@Query("page") page: Int? = null, @Body params: okhttp3.RequestBody): ApiResponse<com.google.gson.JsonElement>

    // VOD APIs
    @GET("api/vod/list")
    suspend fun getVodList(
        @Query("category_id") categoryId: String,
        @Query("page") page: Int? = null
    ): ApiResponse<com.google.gson.JsonElement>

    @POST("api/vod/list")
    suspend fun postVodList(
        @Query("category_id") categoryId: String,
        @Query("page") page: Int? = null,
        @Body params: okhttp3.RequestBody
    ): ApiResponse<com.google.gson.JsonElement>

    @GET("api/vod/detail")
    suspend fun getVodDetail(
        @Query("id") id: String
    ): ApiResponse<com.google.gson.JsonElement>

    @POST("api/vod/detail")
    suspend fun postVodDetail(
        @Query("id") id: String,
        @Body params: okhttp3.RequestBody
    ): ApiResponse<com.google.gson.JsonElement>

    /**
     * Unlike the other paged endpoints, page here is a non-null Int, so it is always sent.
     */
    @GET("api/vod/episodes")
    suspend fun getVodEpisodes(
        @Query("id") id: String,
        @Query("page") page: Int
    ): ApiResponse<com.google.gson.JsonElement>

    @POST("api/vod/episodes")
    suspend fun postVodEpisodes(
        @Query("id") id: String,
        @Query("page") page: Int,
        @Body params: okhttp3.RequestBody
    ): ApiResponse<com.google.gson.JsonElement>

    @GET("api/vod/play")
    suspend fun getVodPlay(
        @Query("id") id: String
    ): ApiResponse<com.google.gson.JsonElement>

    @POST("api/vod/play")
    suspend fun postVodPlay(
        @Query("id") id: String,
        @Body params: okhttp3.RequestBody
    ): ApiResponse<com.google.gson.JsonElement>

    @GET("api/vod/search")
    suspend fun searchVod(
        @Query("q") query: String
    ): ApiResponse<com.google.gson.JsonElement>

    @POST("api/vod/search")
    suspend fun postSearchVod(
        @Query("q") query: String,
        @Body params: okhttp3.RequestBody
    ): ApiResponse<com.google.gson.JsonElement>

    /**
     * This is the only VOD endpoint typed to a model list instead of raw JSON.
     */
    @GET("api/vod/categories")
    suspend fun getVodCategories(): ApiResponse<List<VodCategory>>

    @GET("api/vod/recommend")
    suspend fun getVodRecommend(@Query("page") page: Int? = null): ApiResponse<com.google.gson.JsonElement>

    @POST("api/vod/recommend")
    suspend fun postVodRecommend(@Query("page") page: Int? = null, @Body params: okhttp3.RequestBody): ApiResponse<com.google.gson.JsonElement>
}
