package br.com.mibevel.utils.base

import android.location.Location
import br.com.mibevel.base.utils.GeoFenceManager
import br.com.mibevel.provider.model.SalesChannel
import br.com.mibevel.service.MibevelApplication

/**
 * The device's location, as its location providers know it.
 */
object MyLocation {

    /**
     * Distance given for a place, or from a device, without a location.
     */
    const val UNKNOWN_DISTANCE = Float.MAX_VALUE

    interface Listener {
        fun onLocation(location: Location?)
    }

    private val waiting = mutableListOf<Listener>()

    private val location: Location?
        get() = GeoFenceManager.lastLocation(MibevelApplication.getInstance())

    /**
     * Calls listener once with the device's location: at once when a fix is known, else with the
     * next fix (location updates are asked for, if the permissions allow).
     */
    @JvmStatic
    fun registerForRealLocation(listener: Listener) {
        val current = location
        if (current != null) {
            listener.onLocation(current)
            return
        }

        waiting.add(listener)
        GeoFenceManager.initLocalization(MibevelApplication.getInstance())
    }

    /**
     * True when the device has a fix.
     */
    @JvmStatic
    fun isRealLocation(): Boolean = location != null

    /**
     * Metres from the device to geoLocation; UNKNOWN_DISTANCE when either has no location.
     */
    @JvmStatic
    fun getDistanceTo(geoLocation: SalesChannel.GeoLocation?): Float {
        val current = location
        if (geoLocation == null || current == null)
            return UNKNOWN_DISTANCE

        val results = FloatArray(1)
        Location.distanceBetween(current.latitude, current.longitude, geoLocation.latitude, geoLocation.longitude, results)
        return results[0]
    }

    /**
     * A new fix from GeoFenceManager: handed to the listeners waiting for one.
     */
    fun onLocation(location: Location) {
        val listeners = waiting.toList()
        waiting.clear()
        listeners.forEach { it.onLocation(location) }
    }
}
