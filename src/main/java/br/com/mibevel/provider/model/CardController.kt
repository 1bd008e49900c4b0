package br.com.mibevel.provider.model

/**
 * Keeps the cards typed in at checkout, in memory only: index 0 is the first card, 1 the second.
 */
class CardController private constructor() {

    private val cards = arrayOfNulls<CreditCard>(2)

    fun getCard(index: Int): CreditCard? = cards.getOrNull(index)

    fun setCard(index: Int, card: CreditCard?) {
        cards[index] = card
    }

    fun getCreditCard1(): CreditCard? = cards[0]

    fun getCreditCard2(): CreditCard? = cards[1]

    /**
     * The cards typed in, in order; null when there is none.
     */
    val arrayCards: List<CreditCard>?
        get() = cards.filterNotNull().takeIf { it.isNotEmpty() }

    companion object {
        private val instance = CardController()

        @JvmStatic
        fun getInstance(): CardController = instance
    }
}
