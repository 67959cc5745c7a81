/*
 * One shared instance holds one OkHttpClient, so every request shares its pool and threads.
 * postJSON serializes the map with the module's Gson and passes the body to postRequestBody. That
 * method adds the query parameters and headers, then enqueues the call asynchronously. A transport
 * failure reaches onError as the exception text; any HTTP answer, error codes included, reaches
 * onResponse.
 */
package com.tmc.network

import callback.BeanCallback
import com.cloud.tmc.login.GsonUtilNoURLFormat
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * The platform's HTTP layer: POSTs with headers and query parameters, answered on OkHttp's threads
 * through a [BeanCallback].
 */
class HttpRequestor private constructor() {
    private val client = OkHttpClient()

    /** Posts [params] as a JSON object (an empty one for null). */
    fun postJSON(url: String, headers: Map<String, String>?, query: Map<String, String>?, params: Map<String, Any?>?, callback: BeanCallback<*>) {
        val json = GsonUtilNoURLFormat.createGson().toJson(params ?: emptyMap<String, Any?>())
        postRequestBody(url, headers, query, json.toRequestBody("application/json; charset=utf-8".toMediaType()), callback)
    }

    fun postRequestBody(url: String, headers: Map<String, String>?, query: Map<String, String>?, body: RequestBody, callback: BeanCallback<*>) {
        // toHttpUrl throws on a malformed url before anything is enqueued.
        val httpUrl = url.toHttpUrl().newBuilder()
        query?.forEach { (key, value) -> httpUrl.addQueryParameter(key, value) }
        val request = Request.Builder().url(httpUrl.build()).post(body)
        // header replaces an earlier value with the same name, unlike addHeader.
        headers?.forEach { (key, value) -> request.header(key, value) }
        client.newCall(request.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onError(e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response after the body is read; a missing body is passed on as
                // an empty string.
                response.use { callback.onResponse(it.code, it.body?.string() ?: "") }
            }
        })
    }

    companion object {
        private val requestor = HttpRequestor()

        @JvmStatic
        fun getInstance(): HttpRequestor? = requestor
    }
}
