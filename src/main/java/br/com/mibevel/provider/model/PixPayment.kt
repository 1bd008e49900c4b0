/*
 * Pairs an optional app name with a required Pix payload.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class PixPayment(

    @SerializedName("AppName")
        val appName: String? = null,

    @SerializedName("AppPayload")
        val appPayload: AppPayLoad
)
