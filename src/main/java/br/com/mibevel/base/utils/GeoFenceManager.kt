/*
 * Keeps one location listener for the app and feeds every fix it gets to MyLocation.
 * initLocalization registers that listener with each enabled provider except the passive one,
 * throttled by a minimum time and distance, and delivers fixes on the main looper. lastLocation
 * instead reads the cached fixes and returns the newest. Both need either the fine or the coarse
 * location permission and return early without it.
 */
package br.com.mibevel.base.utils

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import br.com.mibevel.utils.base.MyLocation
import br.com.mibevel.utils.ui.helper.PermissionHelperOld

/**
 * Follows the device's location through Android's LocationManager and hands each fix to
 * MyLocation.
 */
object GeoFenceManager {

    /**
     * Updates are asked no more often than 60 000 ms and 100 m apart.
     */
    private const val MIN_TIME_MILLISECONDS = 60000L
    private const val MIN_DISTANCE_METRES = 100f

    /**
     * One instance serves every provider and every call to initLocalization.
     */
    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) = MyLocation.onLocation(location)

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) { }

        override fun onProviderEnabled(provider: String) { }

        override fun onProviderDisabled(provider: String) { }
    }

    /**
     * Asks the enabled location providers for updates; does nothing without a location permission.
     */
    @JvmStatic
    fun initLocalization(context: Context) {
        if (!hasPermission(context))
            return

        val manager = locationManager(context) ?: return
        // The passive provider only relays fixes that other requests produce, so it is left out.
        manager.getProviders(true).filter { it != LocationManager.PASSIVE_PROVIDER }.forEach {
            try {
                // A provider that refuses is skipped, and the loop goes on with the others.
                manager.requestLocationUpdates(it, MIN_TIME_MILLISECONDS, MIN_DISTANCE_METRES, listener, Looper.getMainLooper())
            } catch (e: SecurityException) {
            }
        }
    }

    /**
     * The latest fix the enabled providers know; null without one or without a location permission.
     */
    @JvmStatic
    fun lastLocation(context: Context): Location? {
        if (!hasPermission(context))
            return null

        val manager = locationManager(context) ?: return null
        return try {
            // Providers without a cached fix are dropped, and the newest fix by time wins: gps at
            // time 100 and network at time 200 gives network. No fixes at all gives null.
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
    }

    /**
     * Either permission is enough to go on.
     */
    private fun hasPermission(context: Context) =
        PermissionHelperOld.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
            PermissionHelperOld.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * The application context is used so that the manager does not hold an activity; the result is
     * cast as nullable.
     */
    private fun locationManager(context: Context) =
        context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
}
