package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class SalesChannel {

    @SerializedName("Id")
    var id: String = ""

    @SerializedName("Name")
    var name: String = ""

    /**
     * Name of the tab the channel is listed under.
     */
    @SerializedName("Tab")
    var tab: String = ""

    @SerializedName("Location")
    var location: GeoLocation? = null

    @SerializedName("RequireLogin")
    var requireLogin: Boolean = false

    /**
     * Metres from the device, filled in when the device has a location fix.
     */
    @Transient
    var distanceToDevice: Float = 0f

    class GeoLocation(
        @SerializedName("Latitude")
        val latitude: Double = 0.0,

        @SerializedName("Longitude")
        val longitude: Double = 0.0
    )
}
