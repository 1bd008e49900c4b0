/*
 * Checks runtime permissions and requests the ones still missing.
 */
package br.com.mibevel.utils.ui.helper

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionHelperOld {

    @JvmStatic
    fun checkPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Asks for the permissions not granted yet; true when all were granted already.
     */
    @JvmStatic
    fun checkAndRequestMultiplePermission(activity: Activity, requestCode: Int, permissions: List<String>): Boolean {
        // Only missing permissions are requested, and the outcome reaches the activity later under
        // requestCode, so false means a request is pending; an empty list returns true without
        // asking.
        val missing = permissions.filterNot { checkPermission(activity, it) }
        if (missing.isNotEmpty()) ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
        return missing.isEmpty()
    }
}
