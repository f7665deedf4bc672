package com.fenrilor.lockapp.service

import android.content.Context

import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.RequestParams
import com.loopj.android.http.TextHttpResponseHandler
import com.fenrilor.lockapp.callback.RequestComplete

import cz.msebera.android.httpclient.Header

import org.json.JSONObject

import java.net.URI

object RequestAPI {

    /**
     * Posts params form-encoded and hands the body to callback on the calling thread. A failure
     * is handed on as {"errorCode":<non-zero>,"message":...}, the form the server answers errors in.
     */
    @JvmStatic
    fun post(ctx: Context, url: String, params: RequestParams, headers: Array<Header>?, callback: RequestComplete) {
        AsyncHttpClient().post(ctx, serverUrl(url), headers, params, null, object : TextHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?) {
                callback.onComplete(responseString)
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseString: String?, throwable: Throwable?) {
                val error = JSONObject()
                error.put("errorCode", if (statusCode != 0) statusCode else -1)
                error.put("message", throwable?.message ?: "Request failed")
                callback.onComplete(error.toString())
            }
        })
    }

    // The system property lockapp.server (e.g. http://127.0.0.1:8080) replaces the scheme and
    // host of url; the path is kept.
    private fun serverUrl(url: String): String {
        val server = System.getProperty("lockapp.server")
        return if (server.isNullOrBlank()) url else server.trimEnd('/') + URI(url).rawPath
    }
}
