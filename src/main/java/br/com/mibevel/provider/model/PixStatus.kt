/*
 * Holds a Pix payment status, which defaults to "waiting" when built without one.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class PixStatus(

    @SerializedName("Status")
        val status: String = "waiting"
)
