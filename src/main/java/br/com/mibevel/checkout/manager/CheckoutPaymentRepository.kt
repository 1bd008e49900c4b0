/*
 * Builds the checkout's payment view models from a Cart and answers the icon and colour lookups
 * the payment screens need. Available methods become options, each option's methods become
 * sub-options, and the cart's current selection becomes a single summary option. The number of
 * cards each type requires drives three things: which selections count, which methods get a
 * card-entry config, and whether the payment is complete. Selection and completeness also read
 * cards from the shared CardController, so the same cart can give different results once cards are
 * stored. Subclasses can change titles, descriptions, icons and conversion through the protected
 * open hooks.
 */
package br.com.mibevel.checkout.manager

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import br.com.mibevel.base.R
import br.com.mibevel.checkout.model.PaymentMethodViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.provider.model.Payment
import br.com.mibevel.provider.model.Payment.PaymentType
import br.com.mibevel.provider.model.PaymentMethod
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.StoreConfig
import com.google.gson.Gson
import java.math.BigDecimal

open class CheckoutPaymentRepository : CheckoutPaymentManager {

    companion object {

        /**
         * Created on first access. Kotlin's default lazy mode synchronizes that creation, so
         * concurrent first callers get the same object.
         */
        val instance: CheckoutPaymentRepository by lazy {
            CheckoutPaymentRepository()
        }
    }

    /**
     * Cards that must be entered per type: TwoCreditCard needs two, the listed card types need one,
     * and all others need none. Selection checks, card configs and completeness checks all rely on
     * this.
     */
    protected open fun getRequiredCardCount(type: Int): Int {
        return when (type) {
            PaymentType.TwoCreditCard -> 2
            PaymentType.CreditCard,
            PaymentType.DebitCard,
            PaymentType.TendaCard,
            PaymentType.GenericCard,
            PaymentType.TorraCard,
            PaymentType.CasaVideo,
            PaymentType.CoBranded -> 1
            else -> 0
        }
    }

    /**
     * Returns 0 for types with no icon. getPaymentIcon turns 0 into a null drawable, and
     * getPaymentOptions then drops the option.
     */
    @DrawableRes
    protected open fun getPaymentIconRes(type: Int): Int {
        return when (type) {
            PaymentType.FreePayment -> R.drawable.ic_payment_free
            PaymentType.GiftCardProvider,
            PaymentType.CustomerCredit -> R.drawable.ic_special_gift_card_provider
            PaymentType.TwoCreditCard -> R.drawable.ic_two_credit_card_gray
            PaymentType.CreditCard,
            PaymentType.CoBranded -> R.drawable.ic_credit_card_gray
            PaymentType.BankInvoice -> R.drawable.ic_bank_slip_gray
            PaymentType.DebitCard -> R.drawable.ic_debit_card
            PaymentType.MercadoPago -> R.drawable.icon_mercadopago
            PaymentType.BrazilianLottery -> R.drawable.ic_payment_brazilian_lottery
            PaymentType.HomePayment -> R.drawable.icon_casa
            PaymentType.BankDeposit -> R.drawable.ic_bank_deposit
            PaymentType.TendaCard,
            PaymentType.GenericCard,
            PaymentType.TorraCard,
            PaymentType.CasaVideo -> R.drawable.ic_checkout_custom_card_gray
            PaymentType.PayPalTransparent -> R.drawable.ic_payment_paypal
            PaymentType.Pix -> R.drawable.ic_pix
            else -> {
                0
            }
        }
    }

    /**
     * This is a getter, not a stored field, so every access calls CardController.getInstance()
     * again and sees its current cards.
     */
    protected val cardController: CardController get() = CardController.getInstance()

    /**
     * Resolved on first use, so the application instance must already exist before any title,
     * description or icon is built.
     */
    protected val context: Context by lazy {
        MibevelApplication.getInstance()
    }

    /**
     * Turns each non-empty entry of availablePaymentMethods into one option and skips GiftCard. It
     * may then insert a two-card option. Every option is disabled when gift cards already cover
     * the cart total. A null payment or null map gives an empty list.
     */
    override fun getPaymentOptions(cart: Cart): List<PaymentOptionViewModel> {
        val isPaidWithGiftCard = isPaidWithGiftCard(cart)

        // obtem uma lista de métodos de pagamento...
        val payment = cart.payment
        val paymentOptions = payment
            ?.availablePaymentMethods
            ?.mapNotNull { (key, methods) ->
                if (methods.isEmpty()) {
                    return@mapNotNull null
                }
                // Map keys are the payment type written as a string, matching the lookup in
                // getSelectedPaymentOption; a non-numeric key makes toInt throw
                // NumberFormatException.
                val id = key.toInt()
                when (id) {
                    // GiftCard is never offered as an option.
                    PaymentType.GiftCard -> null

                    else -> {
                        val title = getPaymentTitle(methods)
                        val icon = getPaymentIcon(id)
                        // An option needs both a title and an icon. For example, a type outside
                        // the title table that has two methods gets a null title from the else
                        // branch and is skipped.
                        if (title == null || icon == null) {
                            return@mapNotNull null
                        }
                        // Only the first method is passed and the match is not strict, so any
                        // selected method of the same type marks the option chosen, provided the
                        // card checks pass.
                        val selected = isPaymentMethodSelected(cart.payment, methods[0])
                        val description = if (selected != null) {
                            // Only the first matching selected entry is used for the description.
                            getPaymentDescription(methods, selected[0])
                        } else {
                            null
                        }
                        PaymentOptionViewModel(
                            type = id,
                            title = title,
                            description = description,
                            chosen = selected != null,
                            requiredCardCount = getRequiredCardCount(id),
                            enabled = !isPaidWithGiftCard,
                            methods = convertPaymentMethod(id, methods, selected),
                            icon = icon
                        )
                    }
                }
            }
            ?.toMutableList()
            ?: mutableListOf()

        // então, se a loja possua a configuração "hasTwoCards"
        // devemos suportar "dois cartões de crédito" no checkout...
        if (StoreConfig.getBoolean(ConfigurationEnum.hasTwoCards)) {
            // The extra option is added only when a CreditCard option exists, and it goes straight
            // after it. For example, [CreditCard, Pix] becomes [CreditCard, TwoCreditCard, Pix].
            // It reuses the credit card option's converted methods and enabled flag. Its selection
            // is checked against TwoCreditCard rules, so it needs two stored cards and exactly two
            // selected credit card entries.
            paymentOptions.firstOrNull { it.type == PaymentType.CreditCard }?.let {
                val selected = isPaymentMethodSelected(cart.payment, it.methods.first().method, type = PaymentType.TwoCreditCard)
                // ... desse modo, se encontrarmos uma opção de "Cartão de Crédito"
                // devemos adicionar uma opção de "Até 2 cartões de crédito" logo depois...
                paymentOptions.add(
                    index = paymentOptions.indexOf(it) + 1,
                    element = PaymentOptionViewModel(
                        type = PaymentType.TwoCreditCard,
                        title = context.getString(R.string.label_payment_type_two_credit_card),
                        chosen = selected != null,
                        requiredCardCount = getRequiredCardCount(PaymentType.TwoCreditCard),
                        enabled = it.isEnabled,
                        methods = it.methods,
                        icon = getPaymentIcon(PaymentType.TwoCreditCard)
                    )
                )
            }
        }
        return paymentOptions
    }

    /**
     * Adds up gift card balances and the values of in-use special gift cards, then compares the
     * sum with the cart total. For example, a balance of 30 plus 20 in use against a total of 50
     * returns true. A null payment returns false.
     */
    private fun isPaidWithGiftCard(cart: Cart): Boolean {
        val payment = cart.payment ?: return false
        val giftCardsTotal = payment.giftCards?.fold(0.0f) { sum, card -> sum + card.balance } ?: 0.0f
        val specialGiftCardTotal = payment.specialGiftCards?.fold(0.0f) { sum, card -> sum + if (card.isInUse) card.value else 0.0f } ?: 0.0f

        return (giftCardsTotal + specialGiftCardTotal) >= cart.total
    }

    /**
     * Builds one sub-option per method of the option. Each is matched strictly by id, so only the
     * exact selected method is chosen. Sub-options carry their own method, no nested methods and
     * no card requirement.
     */
    override fun getPaymentSubOptions(cart: Cart, option: PaymentOptionViewModel): List<PaymentOptionViewModel> {
        return option.methods.map {
            val selected = isPaymentMethodSelected(cart.payment, it.method, strictly = true)
            PaymentOptionViewModel(
                type = option.type,
                title = it.method.name,
                chosen = selected != null,
                requiredCardCount = 0,
                enabled = true,
                method = it.method,
                methods = listOf(),
                icon = getPaymentSubOptionIcon(it.method)
            )
        }
    }

    override fun getPaymentSubOption(options: PaymentOptionViewModel): PaymentMethod? {
        return options.method
    }

    /**
     * Any resource id other than 0 is loaded through ContextCompat; 0 means no icon.
     */
    override fun getPaymentIcon(type: Int): Drawable? {
        @DrawableRes val paymentIcon = getPaymentIconRes(type)
        return if (paymentIcon != 0) ContextCompat.getDrawable(context, paymentIcon) else null
    }

    override fun getPaymentSubOptionIcon(options: PaymentOptionViewModel): Drawable? {
        return options.method?.let {
            getPaymentSubOptionIcon(it)
        }
    }

    /**
     * By default this returns 0, so sub-options have no icon unless a subclass overrides it.
     */
    @DrawableRes
    protected open fun getPaymentSubOptionIconRes(method: PaymentMethod): Int {
        return 0
    }

    protected open fun getPaymentSubOptionIcon(method: PaymentMethod): Drawable? {
        @DrawableRes val paymentIcon = getPaymentSubOptionIconRes(method)
        return if (paymentIcon != 0) ContextCompat.getDrawable(context, paymentIcon) else null
    }

    /**
     * The title depends only on the first method's type. GiftCardProvider and CustomerCredit share
     * one label.
     */
    protected open fun getPaymentTitle(methods: List<PaymentMethod>): String? {
        if (methods.isEmpty()) {
            return null
        }
        return when (methods[0].type) {
            PaymentType.TwoCreditCard -> context.getString(R.string.label_payment_type_two_credit_card)
            PaymentType.GiftCardProvider -> context.getString(R.string.label_payment_type_gift_card_provider)
            PaymentType.CustomerCredit -> context.getString(R.string.label_payment_type_gift_card_provider)
            PaymentType.CreditCard -> context.getString(R.string.label_payment_type_credit_card)
            PaymentType.BankInvoice -> context.getString(R.string.label_payment_type_credit_bank_invoice)
            PaymentType.BankDeposit -> context.getString(R.string.label_payment_type_bank_deposit)
            PaymentType.DebitCard -> context.getString(R.string.label_payment_type_debit_card)
            PaymentType.MercadoPago -> context.getString(R.string.label_payment_type_mercadopago)
            // HomePayment reads as home when there are several methods, otherwise as store.
            PaymentType.HomePayment -> {
                if (methods.size > 1) {
                    context.getString(R.string.label_payment_type_home)
                } else {
                    context.getString(R.string.label_payment_type_store)
                }
            }
            else -> {
                // For other types, a lone method with a non-empty name is titled by that name.
                // Several methods, or a blank name, give null, and callers then drop the option or
                // return null.
                if (methods.size == 1) {
                    methods[0].name?.takeIf { it.isNotEmpty() }
                } else null
            }
        }
    }

    /**
     * Card-requiring types never get a description. For other types, a description appears only
     * when there are several methods to choose from. For example, two HomePayment methods with
     * "Cash" selected give the checkout_homepayment_selected text formatted with "Cash". A single
     * method gives null.
     */
    protected open fun getPaymentDescription(methods: List<PaymentMethod>, selected: PaymentMethod): String? {
        return if (getRequiredCardCount(selected.type) != 0) {
            null
        } else if (methods.size > 1) {
            if (selected.type == PaymentType.HomePayment) {
                context.getString(R.string.checkout_homepayment_selected, selected.name)
            } else {
                selected.name
            }
        } else {
            null
        }
    }

    /**
     * type defaults to method.type. Passing TwoCreditCard filters by the method's own type while
     * applying the two-card requirements.
     */
    protected open fun isPaymentMethodSelected(payment: Payment?, method: PaymentMethod, strictly: Boolean = false, type: Int = method.type): List<PaymentMethod>? {
        // Entries are kept when their type matches; strictly also requires the same id. A null
        // payment or list leaves selected null, which fails the size check below.
        val selected = payment?.selectedPaymentMethods?.filter { it.type == method.type && (!strictly || it.id == method.id) }

        val requiredCardCount = getRequiredCardCount(type)
        when {
            requiredCardCount == 1 -> {
                // Card presence is checked by position through getCard(0) and getCard(1), before
                // the selected list is counted.
                if (cardController.getCard(0) == null) {
                    return null
                }
            }
            requiredCardCount == 2 -> {
                if (cardController.getCard(0) == null || cardController.getCard(1) == null) {
                    return null
                }
            }
        }

        // A selection counts only if the number of selected methods of this type equals the
        // required card count, with a floor of 1. TwoCreditCard needs exactly 2 entries and
        // other types exactly 1. A null list never matches.
        return if (maxOf(requiredCardCount, 1) != selected?.size) {
            null
        } else {
            selected
        }
    }

    /**
     * Wraps each method in a PaymentMethodViewModel. Card-requiring types also get a CardConfig,
     * and any installment already chosen in selectedList is carried onto the copy that is
     * displayed.
     */
    protected open fun convertPaymentMethod(type: Int, methods: List<PaymentMethod>, selectedList: List<PaymentMethod>?): List<PaymentMethodViewModel> {
        val requiredCardCount = getRequiredCardCount(type)

        return methods.mapNotNull { rawMethod ->
            val special = if (requiredCardCount > 0) {
                // A server-supplied setupSystem takes priority over the built-in default config.
                rawMethod.setupSystem?.let {
                    PaymentMethodViewModel.CardConfig(it)
                } ?: when (type) {
                    PaymentType.CreditCard,
                    PaymentType.TwoCreditCard,
                    PaymentType.CoBranded ->
                        PaymentMethodViewModel.CardConfig(
                            name = true,
                            checkType = true,
                            checkMonth = true,
                            checkYear = false,
                            checkNumberMask = "#### #### #### ####",
                            checkCvvMask = "###",
                            checkNumberRegex = rawMethod.regex,
                            checkCvvRegex = "[\\d]{3}",
                            showInstallments = true,
                            checkCPF = true
                        )
                    else -> null
                }
            } else {
                null
            }

            // The selected entry is matched by id. A null selectedList leaves every method
            // unselected.
            val selected = selectedList?.firstOrNull { rawMethod.id == it.id }

            val method =
                if (selected != null && selected.selectedInstallment != null && rawMethod.id == selected.id && rawMethod.brand == selected.brand) {
                    val gson = Gson()
                    // The Gson serialize and deserialize round trip builds a separate
                    // PaymentMethod, so setting selectedInstallment does not change the raw method
                    // held in the cart.
                    gson.fromJson(gson.toJson(rawMethod), PaymentMethod::class.java).also {
                        it.selectedInstallment = selected.selectedInstallment
                    }
                } else {
                    rawMethod
                }

            // Card-requiring types keep a method only if it has a card config. With no
            // setupSystem, only CreditCard, TwoCreditCard and CoBranded get the default one, so
            // others are dropped.
            if (special != null || requiredCardCount <= 0) {
                PaymentMethodViewModel(method, special)
            } else {
                null
            }
        }
    }

    /**
     * Numeric brand codes map to fixed drawables, and any other code gets the generic white card.
     * The !! throws if ContextCompat cannot load the resource.
     */
    override fun getBrandCardIcon(brand: Int): Drawable {
        return when (brand) {
            31 -> ContextCompat.getDrawable(context, R.drawable.ic_payment_brand_paypal)!!
            2 -> ContextCompat.getDrawable(context, R.drawable.ic_credit_card_brand_mastercard)!!
            3 -> ContextCompat.getDrawable(context, R.drawable.ic_credit_card_brand_visa)!!
            4 -> ContextCompat.getDrawable(context, R.drawable.ic_credit_card_brand_visa)!!
            5 -> ContextCompat.getDrawable(context, R.drawable.amex)!!
            6 -> ContextCompat.getDrawable(context, R.drawable.ic_credit_card_brand_diners_club)!!
            7 -> ContextCompat.getDrawable(context, R.drawable.ic_credit_card_brand_elo)!!
            8 -> ContextCompat.getDrawable(context, R.drawable.hipercard)!!
            9 -> ContextCompat.getDrawable(context, R.drawable.hipercard)!!
            18 -> ContextCompat.getDrawable(context, R.drawable.icon_maquina_cartao)!!
            19 -> ContextCompat.getDrawable(context, R.drawable.icon_vale_alimentacao)!!
            20 -> ContextCompat.getDrawable(context, R.drawable.icon_dinheiro)!!
            else -> ContextCompat.getDrawable(context, R.drawable.ic_credit_card_white)!!
        }
    }

    /**
     * Uses a smaller set of brand codes than getBrandCardIcon; codes outside it fall back to the
     * default background.
     */
    override fun getBrandCardBackground(brand: Int): Drawable {
        return when (brand) {
            2 -> ContextCompat.getDrawable(context, R.drawable.bg_credit_card_mastercard)!!
            3 -> ContextCompat.getDrawable(context, R.drawable.bg_credit_card_visa)!!
            4 -> ContextCompat.getDrawable(context, R.drawable.bg_credit_card_visa)!!
            5 -> ContextCompat.getDrawable(context, R.drawable.bg_credit_card_amex)!!
            6 -> ContextCompat.getDrawable(context, R.drawable.bg_credit_card_diners)!!
            7 -> ContextCompat.getDrawable(context, R.drawable.bg_credit_card_elo)!!
            else -> ContextCompat.getDrawable(context, R.drawable.bg_credit_card_default)!!
        }
    }

    /**
     * Covers the same brand codes as getBrandCardBackground, with a default colour for all others.
     */
    override fun getBrandCardBackgroundColor(brand: Int): Int {
        return when (brand) {
            2 -> ContextCompat.getColor(context, R.color.checkout_credit_card_color_mastercard)
            3 -> ContextCompat.getColor(context, R.color.checkout_credit_card_color_visa)
            4 -> ContextCompat.getColor(context, R.color.checkout_credit_card_color_visa)
            5 -> ContextCompat.getColor(context, R.color.checkout_credit_card_color_amex)
            6 -> ContextCompat.getColor(context, R.color.checkout_credit_card_color_diners)
            7 -> ContextCompat.getColor(context, R.color.checkout_credit_card_color_elo)
            else -> ContextCompat.getColor(context, R.color.checkout_credit_card_color_default)
        }
    }

    /**
     * Only the first special gift card is considered. The return inside let exits the whole
     * method, so a card that is not in use gives null, and so does an empty or null list.
     */
    override fun getSelectedPaymentOptionBySpecialGiftCard(cart: Cart): PaymentOptionViewModel? {
        return cart.payment.specialGiftCards?.firstOrNull()?.let { card ->
            if (!card.isInUse) {
                return null
            }

            PaymentOptionViewModel(
                type = PaymentType.GiftCardProvider,
                title = card.caption,
                chosen = card.isInUse,
                requiredCardCount = 0,
                enabled = true,
                methods = listOf(),
                icon = getPaymentIcon(PaymentType.GiftCardProvider)
            )
        }
    }

    /**
     * Unlike the selected variant, this builds the option even when the card is not in use; chosen
     * then reflects isInUse. It requires a payment that is not free and an enabled CUSTOMER_CREDIT
     * module.
     */
    override fun getPaymentOptionBySpecialGiftCard(cart: Cart): PaymentOptionViewModel? {
        if (cart.payment != null && cart.payment.isFree.not() && RedirectController.isEnabled(ModuleName.CUSTOMER_CREDIT)) {
            val specialGiftCards = cart.payment?.specialGiftCards
            if (specialGiftCards != null && specialGiftCards.isNotEmpty()) {
                // The guard above ensures the list is non-empty, so index 0 exists.
                val card = cart.payment.specialGiftCards!![0]
                return PaymentOptionViewModel(
                    type = PaymentType.GiftCardProvider,
                    title = card.caption,
                    chosen = card.isInUse,
                    requiredCardCount = 0,
                    enabled = true,
                    methods = listOf(),
                    icon = getPaymentIcon(PaymentType.GiftCardProvider)
                )
            }
        }
        return null
    }

    override fun getSelectedPaymentOption(cart: Cart): PaymentOptionViewModel? {
        // The first selected method decides the option's type. The method returns null when
        // nothing is selected, when that type has no available methods, or when no title can be
        // built.
        val selectedMethod = cart.payment?.selectedPaymentMethods?.firstOrNull() ?: return null
        val methods = cart.payment?.availablePaymentMethods?.get(selectedMethod.type.toString()) ?: return null

        val title = getPaymentTitle(methods) ?: return null
        // A stored second credit card turns a CreditCard selection into the two-card option.
        val id = if ((selectedMethod.type == PaymentType.CreditCard && cardController.getCreditCard2() != null).not()) {
            selectedMethod.type
        } else {
            PaymentType.TwoCreditCard
        }

        // Each selected entry is matched to an available method by id and brand. Unmatched entries
        // are dropped. Matches become copies carrying their own copy of the selected installment,
        // so the cart's objects stay unchanged.
        val selectedMethods = cart.payment?.selectedPaymentMethods?.mapNotNull { selected ->
            methods.firstOrNull { it.id == selected.id && it.brand == selected.brand }
                ?.let {
                    val copy = Gson().fromJson(Gson().toJson(it), PaymentMethod::class.java)
                    copy.selectedInstallment = Gson().fromJson(Gson().toJson(selected.selectedInstallment), Installment::class.java)
                    copy
                }
        } ?: listOf()

        return PaymentOptionViewModel(
            type = id,
            title = title,
            description = getPaymentDescription(methods, selectedMethod),
            chosen = isPaymentMethodSelected(cart.payment, selectedMethod, strictly = true) != null,
            requiredCardCount = getRequiredCardCount(id),
            enabled = true,
            method = selectedMethod,
            methods = convertPaymentMethod(id, selectedMethods, null),
            icon = getPaymentIcon(id)
        )
    }

    /**
     * Checks two things: the money covers the total, and the cards needed by every selected method
     * are stored. Selected installment totals, gift card values and in-use special gift card
     * values are summed as floats.
     */
    override fun isCartWithCompletePayment(cart: Cart): Boolean {
        val payment = cart.payment
        val installmentsSum = payment?.selectedPaymentMethods?.fold(0.0F) { sum, method -> sum + (method.selectedInstallment?.total ?: 0.0F) } ?: 0.0F
        val giftCardsSum = payment?.giftCards?.fold(0.0F) { sum, card -> sum + card.value } ?: 0.0F
        val specialGiftCardSum = payment?.specialGiftCards?.fold(0.0F) { sum, card -> sum + if (card.isInUse) card.value else 0.0F } ?: 0.0F
        // Each float goes through toString before BigDecimal, so its short decimal form is used.
        // Both sides are then rounded to 2 places. For example, an installment of 40.0 plus a gift
        // card of 10.0 gives 50.00, and against a total of 50.0 that passes the amount check.
        val paymentTotal = (giftCardsSum + installmentsSum + specialGiftCardSum).toString().toBigDecimal().setScale(2, BigDecimal.ROUND_HALF_DOWN)
        val cartTotal = cart.total.toString().toBigDecimal().setScale(2, BigDecimal.ROUND_HALF_DOWN)
        // Only a shortfall fails; overpaying passes.
        if (paymentTotal < cartTotal) {
            return false
        }
        // return inside forEach exits the whole method, since forEach is inline. One card needs
        // getCreditCard1 and two cards also need getCreditCard2. Types that need no card always
        // pass.
        payment?.selectedPaymentMethods?.forEach { method ->
            val count = getRequiredCardCount(method.type)
            if (count >= 1 && cardController.getCreditCard1() == null) {
                return false
            }
            if (count >= 2 && cardController.getCreditCard2() == null) {
                return false
            }
        }
        return true
    }
}
