package br.com.mibevel.controller

import android.app.Activity
import android.content.Intent
import br.com.mibevel.controller.enumeration.ModuleName
import com.google.gson.Gson

/**
 * Finds the modules that this program holds by their screen's class name, so that no module is
 * linked at compile time, and opens their screens.
 */
object Controller {

    /**
     * Extra holding the redirect's informations as JSON.
     */
    const val EXTRA_INFORMATIONS = "REDIRECT_INFORMATIONS"

    /**
     * What a held module offers: objects it builds by key, and its screen.
     */
    class ModuleInterface(private val screen: Class<*>) {

        /**
         * The modules held here build no objects of their own.
         */
        fun createObject(key: String, arguments: Any?): Any? = null

        /**
         * Opens the screen; an Int is the request code of a result, anything else goes as JSON in
         * EXTRA_INFORMATIONS.
         */
        fun redirect(activity: Activity, informations: Any?, extra: Any?) {
            val intent = Intent(activity, screen)
            (listOf(informations, extra).firstOrNull { it != null && it !is Int })?.let {
                intent.putExtra(EXTRA_INFORMATIONS, if (it is String) it else Gson().toJson(it))
            }
            val requestCode = listOf(informations, extra).firstOrNull { it is Int } as Int?
            if (requestCode != null) activity.startActivityForResult(intent, requestCode) else activity.startActivity(intent)
        }
    }

    private fun screenOf(name: ModuleName): Class<*>? = name.screen?.let {
        try {
            Class.forName(it)
        } catch (e: ClassNotFoundException) {
            null
        }
    }

    @JvmStatic
    fun hasModule(name: ModuleName): Boolean = screenOf(name) != null

    @JvmStatic
    fun getModuleInterface(name: ModuleName): ModuleInterface? = screenOf(name)?.let { ModuleInterface(it) }

    @JvmStatic
    fun createObjectJava(name: ModuleName, key: String): Any? = getModuleInterface(name)?.createObject(key, null)
}
