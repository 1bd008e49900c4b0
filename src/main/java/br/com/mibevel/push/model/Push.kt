package br.com.mibevel.push.model

import br.com.mibevel.provider.model.Redirect
import com.google.gson.annotations.SerializedName

/**
 * The data a push carries besides its text: where it leads.
 */
class Push(

    @SerializedName("Redirect")
    var redirect: Redirect? = null
)
