/*
 * moduleOf maps the Redirect's numeric type to a ModuleName. evaluate checks that the module is
 * held, then hands the whole Redirect to RedirectController.
 */
package br.com.mibevel.redirect.utils

import android.app.Activity
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.RedirectController

/**
 * Follows a Redirect to the module of its type; false when the type is unknown or its module is
 * not held.
 */
object RedirectEvaluator {

    /**
     * Several types share a module: 1, 2 and 3 all open SEARCH_RESULT. Any number not listed gives
     * null.
     */
    private fun moduleOf(type: Int): ModuleName? = when (type) {
        1, 2, 3 -> ModuleName.SEARCH_RESULT
        9 -> ModuleName.HOME
        10 -> ModuleName.PROFILE
        11 -> ModuleName.CATEGORIES
        15 -> ModuleName.CALL_CENTER
        18 -> ModuleName.PUSH_LIST
        21 -> ModuleName.CUSTOM_PAGE
        27 -> ModuleName.ORDER_LIST
        28 -> ModuleName.USER_RATINGS
        31 -> ModuleName.TECHNICAL_ASSISTANCE
        32 -> ModuleName.REWARD_PROGRAM
        37 -> ModuleName.FAQ
        38 -> ModuleName.INCIDENTS
        60 -> ModuleName.BRAND_SPOTLIGHT
        61 -> ModuleName.BRAND_LIST
        else -> null
    }

    @JvmStatic
    fun evaluate(activity: Activity, redirect: Redirect): Boolean {
        val module = moduleOf(redirect.type) ?: return false
        if (!RedirectController.isEnabled(module)) return false
        // The Redirect goes along as informations, so the target module reads its own data from
        // it.
        RedirectController.redirect(activity, module, redirect)
        return true
    }
}
