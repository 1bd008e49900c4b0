/*
 * Checks that an order carries payment authorizations, then starts the view's countdown and polls
 * the Pix payment status on a background thread. The loop and the status callback share
 * hasFinalStatus. The callback sets it once a finished or failed status arrives, and the loop
 * stops when it sees it. The order stored by init is handed to the view when the payment succeeds.
 * Polling also ends when the view's remaining time is 30000 or less.
 */
package br.com.mibevel.checkout.presentation.pix

import android.util.Log
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.provider.model.AppPayLoad
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.PixStatus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class PixAnotherMobilePresenter(private val view: PixContract.View) : PixContract.SecondaryPresenter {

    /**
     * The background polling loop reads this flag, and the status callback writes it; volatile
     * makes those writes visible to the loop.
     */
    @Volatile var hasFinalStatus = false
    private var order: Order? = null

    override fun init(
            appPayLoadParam: AppPayLoad?,
            timeRemainingParam: Long,
            orderParam: Order?) {

        val paymentAuthorization = orderParam?.paymentAuthorizationAppCollection

        // A null order or an empty authorization collection shows the error and returns before any
        // countdown or polling starts.
        if (paymentAuthorization.isNullOrEmpty()) {
            view.showPixError()
            return
        }

        this.order = orderParam
        view.countDownTimer(timeRemainingParam)
        // Both ids are null when no payload is given, and they are passed on unchanged.
        checkStatusPayment(appPayLoadParam?.transactionId, appPayLoadParam?.paymentId)
    }

    override fun checkStatusPayment(transactionId: String?, paymentId: String?) {
        doAsync {
            var finalTime: Long = 0
            var isFirstLoading = true

            // Polling stops once a final status has arrived. Otherwise the first pass always runs,
            // and after that polling continues only while more than 30000 remains.
            while (!hasFinalStatus && (isFirstLoading || finalTime > 30000)) {
                CartService.getInstance(view.context)
                        .returnPixStatus(
                                transactionId,
                                paymentId,
                                pixStatusReturn
                        )

                Log.i("PIX REQUEST STATUS", "Final Time: $finalTime")
                Thread.sleep(10000)
                // After each 10000 ms sleep, the remaining time is taken from the view on the UI
                // thread; for example, 45000 allows another pass and 30000 ends the loop.
                uiThread {
                    finalTime = view.remainingTime
                    isFirstLoading = false
                }
            }
        }
    }

    override fun getOrder(): Order? {
        return order
    }

    var pixStatusReturn: CartCallback.CartPixStatusReturn = object : CartCallback.CartPixStatusReturn() {
        override fun returnSuccess(result: PixStatus) {
            when {
                // This is a substring match, and "finished" is checked before "failed".
                result.status.contains("finished") -> {
                    hasFinalStatus = true
                    view.showPixSucceeded(order)
                }
                result.status.contains("failed") -> {
                    hasFinalStatus = true
                    view.showPixFailed()
                }
                else -> {
                    // Espera...
                }
            }
        }

        override fun returnError(mibevelError: MibevelError) {
            // An error leaves the flag false, so polling continues while time remains.
            hasFinalStatus = false
        }
    }
}
