/*
 * Formats an installment label, choosing one of two string resources by whether interestRate is
 * above zero; zero or negative rates count as interest-free.
 */
package br.com.mibevel.utils.ui.helper

import android.content.Context
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.utils.ui.R
import java.text.NumberFormat
import java.util.Locale

object InstallmentHelper {

    /**
     * text followed by what the installment costs in interest: "sem juros", or its monthly rate.
     */
    @JvmStatic
    fun putInstallmentInterestText(context: Context, installment: Installment, text: String): String =
        if (installment.interestRate > 0) {
            // Brazilian digits with at most two decimals, e.g. 1.5 gives "1,5" and 2.999 gives
            // "3".
            val rate = NumberFormat.getNumberInstance(Locale("pt", "BR")).apply { maximumFractionDigits = 2 }.format(installment.interestRate)
            context.getString(R.string.label_installment_with_interest, text, rate)
        } else {
            context.getString(R.string.label_installment_without_interest, text)
        }
}
