package br.com.mibevel.utils.ui.formatter

import java.text.NumberFormat
import java.util.Locale

object PriceFormatter {

    /**
     * A price in reais, e.g. 1234.5 gives "R$ 1.234,50".
     */
    @JvmStatic
    fun format(value: Float): String =
        NumberFormat.getCurrencyInstance(Locale("pt", "BR")).format(value.toDouble()).replace('\u00A0', ' ')
}
