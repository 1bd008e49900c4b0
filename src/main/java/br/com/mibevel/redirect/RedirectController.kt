package br.com.mibevel.redirect

import android.app.Activity
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName

/**
 * Opens a module's screen; a module that this program does not hold does nothing.
 */
object RedirectController {

    @JvmStatic
    @JvmOverloads
    fun redirect(activity: Activity, moduleName: ModuleName, informations: Any? = null, extra: Any? = null) {
        Controller.getModuleInterface(moduleName)?.redirect(activity, informations, extra)
    }

    @JvmStatic
    fun isEnabled(moduleName: ModuleName): Boolean = Controller.hasModule(moduleName)
}
