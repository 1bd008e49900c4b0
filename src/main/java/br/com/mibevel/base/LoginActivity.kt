package br.com.mibevel.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import com.google.gson.Gson

/**
 * The LOGIN module's screen: opens the PIN login and keeps the client it hands back as the
 * logged-in client (its id is the client token the API knows it by). Finishes with RESULT_OK and
 * the same "client" extra, or RESULT_CANCELED when the user backs out.
 */
class LoginActivity : MibevelBaseActivity() {

    companion object {
        private const val REQUEST_LOGIN_PIN = 4710
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null)
            startActivityForResult(Intent(this, LoginPinActivity::class.java), REQUEST_LOGIN_PIN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_LOGIN_PIN) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }

        val json = data?.getStringExtra("client")
        val client = json?.let { Gson().fromJson(it, ClientData::class.java) }
        if (resultCode == Activity.RESULT_OK && client?.id != null) {
            MibevelServiceConfig.clientToken = client.id
            setResult(Activity.RESULT_OK, Intent().putExtra("client", json))
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }
}
