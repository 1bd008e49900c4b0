package br.com.mibevel.clientpresenter

import android.content.Context
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.LoginBody
import br.com.mibevel.service.Service
import com.android.volley.Request

/**
 * The client's calls to the shop's API: the PIN sent to an email, and the login with that PIN.
 */
class ClientService private constructor() {

    /**
     * Asks the server to send a PIN to the body's email; success carries the server's message.
     */
    fun sendPin(body: LoginBody, callback: ClientCallback.StringReturn) {
        Service.request<String>(Request.Method.POST, "client/pin", body, String::class.java,
            { callback.returnSuccess(it) }, { callback.returnError(it) })
    }

    /**
     * Logs in with the body's email and PIN; success carries the client.
     */
    fun userLogin(body: LoginBody, callback: ClientCallback.ClientReturn) {
        Service.request<ClientData>(Request.Method.POST, "client/login", body, ClientData::class.java,
            { callback.returnSuccess(it) }, { callback.returnError(it) })
    }

    companion object {

        private val instance by lazy { ClientService() }

        @JvmStatic
        fun getInstance(context: Context): ClientService = instance
    }
}
