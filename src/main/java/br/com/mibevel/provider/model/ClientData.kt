package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class ClientData {

    @SerializedName("Id")
    var id: String? = null

    @SerializedName("Name")
    var name: String? = null

    @SerializedName("Email")
    var email: String? = null

    /**
     * CPF or CNPJ; orders are only shown to a client who has one.
     */
    @SerializedName("Document")
    var document: String? = null
}
