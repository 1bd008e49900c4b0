package br.com.mibevel.service

import android.util.Log

import br.com.mibevel.provider.model.MibevelError

import com.android.volley.Response

import java.io.File
import java.util.UUID

object ServiceFile {

    /**
     * Downloads url into file and passes the same File to onSuccess; failures go to onError with a
     * MibevelError.
     */
    @JvmStatic
    fun get(url: String, file: File, callback: Callback) {

        // A missing file is created empty first. If that fails, error code -4 goes to the callback
        // and no request is queued.
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: Exception) {
                Log.e(javaClass.simpleName, "Error while creating file \"" + file.absolutePath + "\"")

                val mibevelError = MibevelError()
                mibevelError.code = -4

                callback.onError(mibevelError)
                return
            }

        }

        val request = GetRequest(url, file, callback, url, file.absolutePath, Response.Listener<String> { callback.onSuccess(file) }, Response.ErrorListener { error ->
            // A "not modified" answer means the local file is still current
            if (error.networkResponse != null && error.networkResponse.notModified) {
                callback.onSuccess(file)
            } else {
                callback.onError(Service.handleError(error))
            }
        })

        // Each call gets a fresh random tag, so no two downloads share one.
        MibevelApplication.getInstance().addToRequestQueue(request, UUID.randomUUID().toString(), true)
    }

    interface Callback {

        fun onSuccess(file: File)

        fun onError(error: MibevelError)
    }
}
