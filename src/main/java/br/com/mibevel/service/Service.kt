package br.com.mibevel.service

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.service.singleton.MibevelServiceConfig
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * Calls the shop's API at MibevelServiceConfig.url with JSON bodies, through the application's
 * Volley queue, and turns failures into MibevelError.
 */
object Service {

    /**
     * Sends body as JSON to path (relative to the API URL); the answer's text goes to onSuccess,
     * a failure to onError.
     */
    @JvmStatic
    fun send(method: Int, path: String, body: Any?, onSuccess: (String) -> Unit, onError: (VolleyError) -> Unit, timeout: Int = MibevelServiceConfig.requestTimeoutMilliseconds) {
        val request = object : Request<String>(method, MibevelServiceConfig.url + path, Response.ErrorListener { onError(it) }) {
            override fun parseNetworkResponse(response: NetworkResponse): Response<String> =
                Response.success(String(response.data, Charsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response))

            override fun deliverResponse(response: String) = onSuccess(response)

            override fun getBodyContentType() = "application/json; charset=utf-8"

            @Throws(AuthFailureError::class)
            override fun getBody(): ByteArray? = body?.let { Gson().toJson(it).toByteArray(Charsets.UTF_8) }

            override fun getHeaders(): Map<String, String> = mapOf(
                "SessionKey" to MibevelServiceConfig.sessionKey,
                "Scope" to MibevelServiceConfig.scope,
                "ClientToken" to (MibevelServiceConfig.clientToken ?: ""),
                "SalesChannel" to (MibevelServiceConfig.salesChannel?.id ?: "")
            )
        }
        request.retryPolicy = DefaultRetryPolicy(timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        MibevelApplication.getInstance().addToRequestQueue(request)
    }

    /**
     * Like send, with the answer read as JSON into type.
     */
    fun <T> request(method: Int, path: String, body: Any?, type: Type, onSuccess: (T) -> Unit, onError: (MibevelError) -> Unit, timeout: Int = MibevelServiceConfig.requestTimeoutMilliseconds) {
        send(method, path, body, { text ->
            val result: T? = try {
                Gson().fromJson<T>(text, type)
            } catch (e: Exception) {
                null
            }
            if (result != null) onSuccess(result) else onError(MibevelError().apply { message = "Invalid answer" })
        }, { onError(handleError(it)) }, timeout)
    }

    /**
     * The server's JSON error ({"Message", "Status"}) with its HTTP code; without an answer, the
     * failure's own message and code -1.
     */
    @JvmStatic
    fun handleError(error: VolleyError): MibevelError {
        val response = error.networkResponse
        val parsed = response?.data?.let {
            try {
                Gson().fromJson(String(it, Charsets.UTF_8), MibevelError::class.java)
            } catch (e: Exception) {
                null
            }
        }
        return (parsed ?: MibevelError()).apply {
            httpCode = response?.statusCode ?: 0
            if (response == null) code = -1
            if (message == null) message = error.cause?.message ?: error.message
        }
    }
}
