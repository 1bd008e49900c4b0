package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class LoginBody {

    @SerializedName("Email")
    var email: String? = null

    @SerializedName("Pin")
    var pin: String? = null
}
