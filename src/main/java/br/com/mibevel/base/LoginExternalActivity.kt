/*
 * Shows an external login or registration page in an embedded WebView, reading its URL and auth
 * cookie name from a stored configuration map. Before loading, it wipes web storage, cookies,
 * cache, form data, history and SSL preferences, so a cookie from an earlier session cannot end
 * the flow. After each page load, the WebViewClient reads that page's cookies. Once the configured
 * cookie appears, it opens LoginActivity with HAS_EXTERNAL_REGISTER set and closes itself. A load
 * error shows a toast and an inline error page, and missing configuration only shows a toast.
 */
package br.com.mibevel.base

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity

import kotlinx.android.synthetic.main.activity_external_login.*

class LoginExternalActivity : MibevelBaseActivity() {

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_external_login)
        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.activity_external_login_title)
        showLoadingDialog()


        // The stored value is cast unchecked: null goes to the else branch, while a non-null value
        // that is not a Map would throw ClassCastException here.
        val configMap: Map<String, Any>? = StoreConfig.getObjectAny(ConfigurationEnum.externalRegisterLogin) as Map<String, Any>?
        if (configMap != null) {
            // Either key may be absent and give null; with a null or empty authCookieName the
            // check in onPageFinished can never pass, so the screen stays open.
            val externalRegisterUrl = configMap["ExternalURL"] as String?
            val authCookieName = configMap["AuthCookieName"] as String?

            WebStorage.getInstance().deleteAllData()
            // Cookies are cleared before the first load so that only a cookie set during this
            // visit satisfies the check; flush writes the emptied store to persistent storage.
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
            in_app_browser_web_view.clearCache(true)
            in_app_browser_web_view.clearFormData()
            in_app_browser_web_view.clearHistory()
            in_app_browser_web_view.clearSslPreferences()

            in_app_browser_web_view.webChromeClient = WebChromeClient()

            // Together with useWideViewPort, pages are laid out at their declared viewport width
            // and zoomed out to fit the screen.
            in_app_browser_web_view.settings.loadWithOverviewMode = true
            in_app_browser_web_view.settings.useWideViewPort = true

            in_app_browser_web_view.settings.builtInZoomControls = true
            in_app_browser_web_view.settings.allowFileAccess = true
            in_app_browser_web_view.settings.domStorageEnabled = true
            in_app_browser_web_view.settings.builtInZoomControls = false
            in_app_browser_web_view.settings.setSupportZoom(false)

            in_app_browser_web_view.settings.pluginState = WebSettings.PluginState.ON
            in_app_browser_web_view.settings.javaScriptEnabled = true
            in_app_browser_web_view.settings.javaScriptCanOpenWindowsAutomatically = true
            in_app_browser_web_view.settings.setSupportMultipleWindows(true)

            in_app_browser_web_view.isVerticalScrollBarEnabled = false
            in_app_browser_web_view.isHorizontalScrollBarEnabled = false

            in_app_browser_web_view.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Runs after every finished page, including redirects, so the dialog opened in
                    // onCreate closes after the first one.
                    dismissLoadingDialog()
                    // The result is one "name=value; name=value" string; only a cookie of exactly
                    // the configured name counts.
                    val cookies: String? = CookieManager.getInstance().getCookie(url)
                    Log.d("URL Ext.Url", url)
                    // The external login is done once the configured auth cookie is present; this
                    // screen then closes, so later pages open no second login screen.
                    if (!isFinishing && !authCookieName.isNullOrEmpty() && cookies != null && cookies.split(";").any { it.trim().startsWith("$authCookieName=") }) {
                        val loginIntent = Intent(context, LoginActivity::class.java)
                        loginIntent.putExtra("HAS_EXTERNAL_REGISTER", true)
                        startActivity(loginIntent)
                        finish()
                    }
                }

                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    Log.d("Ext.Url Error", description)
                    Toast.makeText(context, description, Toast.LENGTH_SHORT).show()
                    // The description is shown in a toast, and the web view then shows a minimal
                    // HTML error page in place of the failed one.
                    in_app_browser_web_view.loadData("<html><body><strong>Error</body></html>", "text/html", "utf-8")
                }
            }
            // Loading starts only after the client is installed, so its callbacks also see the
            // first page.
            in_app_browser_web_view.loadUrl(externalRegisterUrl)
        } else {
            // Without configuration the dialog is closed and the screen stays on an empty WebView.
            dismissLoadingDialog()
            Toast.makeText(context, getString(R.string.gone_wrong), Toast.LENGTH_SHORT).show()
        }
    }
}
