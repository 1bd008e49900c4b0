package br.com.mibevel.service

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Downloads url into the file at path. A file that already has content is asked for only if it
 * changed (If-Modified-Since); a "not modified" answer comes back as an error whose response says
 * notModified, and the file is left as it is.
 */
class GetRequest(
    url: String,
    private val file: File,
    private val callback: ServiceFile.Callback,
    private val cacheKey: String,
    private val path: String,
    private val listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : Request<String>(Method.GET, url, errorListener) {

    override fun getCacheKey(): String = cacheKey

    override fun getHeaders(): Map<String, String> {
        if (file.length() == 0L) return emptyMap()
        val format = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("GMT")
        return mapOf("If-Modified-Since" to format.format(Date(file.lastModified())))
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
        if (response.notModified) return Response.error(VolleyError(response))
        return try {
            File(path).writeBytes(response.data)
            Response.success(path, HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: Exception) {
            Response.error(VolleyError(e))
        }
    }

    override fun deliverResponse(response: String) = listener.onResponse(response)
}
