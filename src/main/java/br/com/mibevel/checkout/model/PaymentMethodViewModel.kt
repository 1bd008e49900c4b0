package br.com.mibevel.checkout.model

import br.com.mibevel.provider.model.PaymentMethod
import br.com.mibevel.provider.model.SetupSystem

/**
 * A payment method, with the card form it needs (special) when it is paid by card.
 */
class PaymentMethodViewModel(val method: PaymentMethod, val special: CardConfig?) {

    /**
     * What the card form asks for and how it checks the fields.
     */
    class CardConfig(
        val name: Boolean,
        val checkType: Boolean,
        val checkMonth: Boolean,
        val checkYear: Boolean,
        val checkNumberMask: String?,
        val checkCvvMask: String?,
        val checkNumberRegex: String?,
        val checkCvvRegex: String?,
        val showInstallments: Boolean,
        val checkCPF: Boolean
    ) {
        constructor(setupSystem: SetupSystem) : this(
            name = setupSystem.name,
            checkType = setupSystem.checkType,
            checkMonth = setupSystem.checkMonth,
            checkYear = setupSystem.checkYear,
            checkNumberMask = setupSystem.numberMask,
            checkCvvMask = setupSystem.cvvMask,
            checkNumberRegex = setupSystem.numberRegex,
            checkCvvRegex = setupSystem.cvvRegex,
            showInstallments = setupSystem.showInstallments,
            checkCPF = setupSystem.checkCPF
        )
    }
}
