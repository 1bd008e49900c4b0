/*
 * Turns a deep-link URI into in-app navigation. eval first records the UTM source, medium and
 * campaign query parameters, using an empty string when a parameter is absent or blank. It then
 * hands the URI to processDeepLink, which dispatches on the host, compared ignoring case. Some
 * hosts open a RedirectController module directly. Others build a Redirect with a numeric type,
 * and sometimes SearchCriteria, and pass it to RedirectEvaluator. The Boolean result reports
 * whether the link was handled: it is false for unknown hosts, missing required path segments or
 * disabled modules.
 */
package br.com.mibevel.redirect.utils

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.redirect.RedirectController
import kotlin.jvm.JvmStatic

object DeepLinkRedirect {
    /**
     * Carries a raw API query string; used by the category, collection, brand and apiquery hosts.
     */
    private fun createRedirectWithApiQuery(type: Int, apiQuery: String) = Redirect(type).apply {
        searchCriteria = SearchCriteria().apply {
            this.apiQuery = apiQuery
        }
    }

    /**
     * The free-text search term is also used as the screen title.
     */
    private fun createRedirectWithQuery(type: Int, query: String) = Redirect(type).apply {
        searchCriteria = SearchCriteria().apply {
            this.query = query
        }
        title = query
    }

    private fun getPath(uri: Uri) = if (uri.pathSegments.isEmpty()) {
        ""
    } else {
        uri.path?.substring(1) ?: ""
    }

    @JvmStatic
    fun eval(uri: Uri, activity: Activity, code: Int): Boolean {
        // The isEmpty check also covers a null parameter, so setUtm receives either a non-empty
        // value or "".
        val source = if (uri.toString().contains("utm_source")
            && !TextUtils.isEmpty(uri.getQueryParameter("utm_source"))) uri.getQueryParameter("utm_source") else ""

        val medium = if (uri.toString().contains("utm_medium")
            && !TextUtils.isEmpty(uri.getQueryParameter("utm_medium"))) uri.getQueryParameter("utm_medium") else ""

        val campaign = if (uri.toString().contains("utm_campaign")
            && !TextUtils.isEmpty(uri.getQueryParameter("utm_campaign"))) uri.getQueryParameter("utm_campaign") else ""

        // UTM values are stored before dispatch, so they are recorded even when the host is not
        // handled.
        ExternalApis.setUtm(source, medium, campaign)

        return processDeepLink(uri, activity, code)
    }

    private fun processDeepLink(uri: Uri, activity: Activity, requestCode: Int): Boolean {

        // Restores the "?" so the query can be appended to the path; for example, query "o=1"
        // becomes "?o=1", and an absent query becomes "".
        val uriQuery = if (TextUtils.isEmpty(uri.query)) "" else "?" + uri.query

        when {
            // Counted as handled without starting any navigation.
            uri.host.equals("home", true) -> return true
            uri.host.equals("product", true) -> {
                // The whole URI is passed on, and this is the only branch that uses requestCode.
                RedirectController.redirect(activity, ModuleName.PRODUCT, requestCode, uri)
                return true
            }
            uri.host.equals("cart", true) -> {
                var cart: Cart? = null
                // The first path segment becomes the cart id; without one, the cart stays null and
                // is passed as null.
                if (uri.pathSegments.size >= 1) {
                    cart = Cart().apply {
                        id = uri.pathSegments[0]
                    }
                }
                RedirectController.redirect(activity, ModuleName.CART, cart)
                return true
            }
            uri.host.equals("category", true) -> {
                return if (uri.pathSegments.isEmpty()) {
                    RedirectEvaluator.evaluate(activity, Redirect(11))
                } else {
                    val redirect = createRedirectWithApiQuery(1, getPath(uri) + uriQuery)
                    RedirectEvaluator.evaluate(activity, redirect)
                }
            }
            uri.host.equals("collection", true) ||
                uri.host.equals("brand", true) ||
                uri.host.equals("apiquery", true) -> {
                if (uri.pathSegments.isEmpty() && uri.query.isNullOrEmpty()) return false
                val redirect = createRedirectWithApiQuery(
                    2,
                    getPath(uri) + uriQuery + "?map"
                )
                return RedirectEvaluator.evaluate(activity, redirect)
            }
            uri.host.equals("search", true) -> {
                if (uri.pathSegments.isEmpty()) return false
                val redirect = createRedirectWithQuery(3, getPath(uri))
                return RedirectEvaluator.evaluate(activity, redirect)
            }
            uri.host.equals("order", true) -> {
                return RedirectEvaluator.evaluate(activity, Redirect(27))
            }
            uri.host.equals("profile", true) -> {
                return RedirectEvaluator.evaluate(activity, Redirect(10))
            }
            uri.host.equals("map", true) -> {
                if (!RedirectController.isEnabled(ModuleName.STORE_MAP)) return false
                if (uri.pathSegments.isNotEmpty()) {
                    // A non-numeric first segment makes toInt throw. The exception is swallowed,
                    // so control falls through to the default redirect. An exception from the
                    // redirect call inside the try falls through the same way.
                    try {
                        RedirectController.redirect(activity, ModuleName.STORE_MAP, uri.pathSegments[0].toInt())
                        return true
                    } catch (ignored: Exception) { }
                }
                // Falls back to the map's default view when no valid store id is given
                RedirectController.redirect(activity, ModuleName.STORE_MAP)
                return true
            }
            uri.host.equals("callcenter", true) -> {
                return RedirectEvaluator.evaluate(activity, Redirect(15))
            }
            uri.host.equals("messages", true) -> {
                return RedirectEvaluator.evaluate(activity, Redirect(18))
            }
            uri.host.equals("page", true) -> {
                if (uri.pathSegments.isEmpty()) return false
                // A missing or non-integer page id yields false instead of propagating the
                // exception.
                try {
                    return RedirectEvaluator.evaluate(
                        activity, Redirect(21).apply {
                            customPageId = uri.pathSegments[0].toInt()
                        }
                    )
                } catch (ignored: Exception) { return false }
            }
            uri.host.equals("userratings", true) -> {
                return RedirectEvaluator.evaluate(activity, Redirect(28))
            }
            uri.host.equals("technicalassistance", true) -> {
                return RedirectEvaluator.evaluate(activity, Redirect(31))
            }
            uri.host.equals("rewardprogram", true) -> {
                return RedirectEvaluator.evaluate(activity, Redirect(32))
            }
            uri.host.equals("faq", true) -> {
                return RedirectEvaluator.evaluate(activity, Redirect(37))
            }
            uri.host.equals("incidents", true) -> {
                return RedirectEvaluator.evaluate(activity, Redirect(38))
            }
            // Because the match ignores case, "livestream" also reaches this branch.
            uri.host.equals("liveStream", true) -> {
                if (RedirectController.isEnabled(ModuleName.LIVE_STREAM)) {
                    RedirectController.redirect(activity, ModuleName.LIVE_STREAM)
                    return true
                } else {
                    return false
                }
            }
            uri.host.equals("reminder", true) -> {
                // Needs both the enabled module and a first path segment, which is passed on as a
                // String.
                if (RedirectController.isEnabled(ModuleName.REMINDERS) && uri.pathSegments.isNotEmpty()) {
                    RedirectController.redirect(activity, ModuleName.REMINDERS, uri.pathSegments[0])
                    return true
                }
                return false
            }
            uri.host.equals("brandlist", true) -> {
                return RedirectEvaluator.evaluate(activity, Redirect(61))
            }
            uri.host.equals("featuredbrands", true) -> {
                return RedirectEvaluator.evaluate(activity, Redirect(60))
            }
            else -> return false
        }
    }
}
