/*
 * Logs into the sales channel chosen in MibevelServiceConfig. Both fields are checked locally
 * first, then the credentials are posted to the API. They are stored in the config only after the
 * server accepts them. On failure the screen stays open with an error message.
 */
package br.com.mibevel.base

import android.app.Activity
import android.os.Bundle
import br.com.mibevel.base.utils.MibevelErrorMessage
import br.com.mibevel.provider.model.SalesChannel
import br.com.mibevel.provider.model.TeleSalesCredentials
import br.com.mibevel.service.Service
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import com.android.volley.Request
import kotlinx.android.synthetic.main.activity_login_sale_channel.*

/**
 * Login of the selected sales channel: the credentials are checked by the API and kept as the
 * channel's credentials, then the screen finishes with RESULT_OK. Wrong ones show the server's
 * message.
 */
class LoginSaleChannelActivity : MibevelBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_sale_channel)
        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.title_login_sale_channel)

        val channel = MibevelServiceConfig.salesChannel
        // With no selected channel there is nothing to log into, so the screen closes before any
        // view is filled.
        if (channel == null) {
            finish()
            return
        }

        login_sale_channel_name.text = channel.name
        login_sale_channel_button.setOnClickListener { login(channel) }
    }

    private fun login(channel: SalesChannel) {
        // The login is trimmed but the password is not, so spaces count as part of the password.
        val credentials = TeleSalesCredentials(channel.id, login_sale_channel_login.text.toString().trim(),
            login_sale_channel_password.text.toString())

        // Each field's error is set or cleared on its own, so a tap with both fields empty marks
        // both.
        login_sale_channel_login.error = if (credentials.login.isNullOrEmpty()) getString(R.string.error_required_field) else null
        login_sale_channel_password.error = if (credentials.password.isNullOrEmpty()) getString(R.string.error_required_field) else null
        if (credentials.login.isNullOrEmpty() || credentials.password.isNullOrEmpty())
            return

        showLoadingDialog()
        // The credentials object is the request body; the channel id travels with the login and
        // password.
        Service.send(Request.Method.POST, "saleschannel/login", credentials, {
            dismissLoadingDialog()
            // The credentials are kept only after the server accepts them, so a failed attempt
            // leaves the stored ones unchanged.
            MibevelServiceConfig.teleSalesCredentials = credentials
            setResult(Activity.RESULT_OK)
            finish()
        }, {
            dismissLoadingDialog()
            val error = Service.handleError(it)
            // The message is replaced with user-facing text: a connection failure, the server's
            // own message, or a generic one.
            error.message = MibevelErrorMessage.getMessage(this, error)
            showError(error)
        })
    }
}
