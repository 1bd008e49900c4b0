/*
 * Drives the main Pix payment screen. If init gets a payload with both ids set, it shows the QR
 * code, the code and the countdown, then polls the status. If not, it places an order through
 * CartService, and the success callback stores the order and runs startOperation, which shows each
 * authorization's payload before polling. Polling shares hasFinalStatus with the status callback,
 * and a finished or failed status stops it. It also stops once the view's remaining time is 30000
 * or less.
 */
package br.com.mibevel.checkout.presentation.pix

import android.util.Log
import android.widget.Toast
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.provider.model.AppPayLoad
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.PixStatus
import br.com.mibevel.provider.model.PlaceOrder
import br.com.mibevel.utils.ui.formatter.DateFormatter
import java.util.Calendar
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class PixPresenter(private val view: PixContract.View) : PixContract.Presenter {

    private var appPayLoad: AppPayLoad? = null
    /**
     * Read by the background polling loop and written by the status callback; volatile makes those
     * writes visible to the loop.
     */
    @Volatile var hasFinalStatus = false
    private var order: Order? = null

    override fun init(
            appPayLoadParam: AppPayLoad?,
            timeRemainingParam: Long,
            orderParam: Order?) {
        view.showLoadingDialog()

        // The saved payload is reused only when paymentId and transactionId are both non-empty;
        // otherwise a new order is placed.
        if (!appPayLoadParam?.paymentId.isNullOrEmpty() && !appPayLoadParam?.transactionId.isNullOrEmpty()) {
            order = orderParam
            appPayLoad = appPayLoadParam
            view.setQrCode(appPayLoadParam?.qrCodeBase64Image)
            view.showPixCode(appPayLoadParam?.code)
            view.countDownTimer(timeRemainingParam)
            view.dismissLoadingDialog()
            checkStatusPayment(appPayLoadParam?.transactionId, appPayLoadParam?.paymentId)
            return
        }

        // The order is built from the current cart id and the stored cards, and its result arrives
        // in placeOrderReturn.
        val cardController = CardController.getInstance()
        val placeOrder = PlaceOrder()
        placeOrder.cartId = CartManager.getCartId()
        placeOrder.creditCards = cardController.arrayCards
        CartService.getInstance(view.context).placeOrder(placeOrder, placeOrderReturn)
    }

    override fun startOperation(order: Order) {
        val paymentAuthorization = order.paymentAuthorizationAppCollection

        // With no authorizations, the loading dialog is closed and the error is shown, without any
        // polling.
        if (paymentAuthorization.isNullOrEmpty()) {
            view.dismissLoadingDialog()
            view.showPixError()
            return
        }

        // Each pass of the loop overwrites these ids, so polling uses the ids of the last
        // authorization.
        var paymentId: String? = ""
        var transactionId: String? = ""

        for (payment in paymentAuthorization) {
            appPayLoad = payment.appPayload
            view.setQrCode(payment.appPayload?.qrCodeBase64Image)
            view.showPixCode(payment.appPayload?.code)
            // The payload is asserted non-null here, so an authorization without a payload throws.
            // Missing ids become empty strings.
            transactionId = payment.appPayload!!.transactionId ?: ""
            paymentId = payment.appPayload!!.paymentId ?: ""

            val endDate = payment.appPayload!!.expiresAt
            val startDate = Calendar.getInstance().time
            // The difference between the expiry and the current time gives the countdown length.
            val diff = DateFormatter.Diff(endDate, startDate)

            // Counts down the milliseconds between now and the expiry; an expired payload ends at
            // once.
            view.countDownTimer(diff.milliseconds)
        }

        view.dismissLoadingDialog()
        checkStatusPayment(transactionId, paymentId)
    }

    override fun checkStatusPayment(transactionId: String?, paymentId: String?) {
        // Ids from startOperation are never null, because missing ones become empty strings, so
        // this check only stops callers that pass null.
        if (transactionId == null || paymentId == null) {
            return
        }

        doAsync {
            var finalTime: Long = 0
            var isFirstLoading = true

            // Polling stops once a final status has arrived. Otherwise the first pass always runs,
            // and after that polling continues only while the remaining time exceeds 30000.
            while (!hasFinalStatus && (isFirstLoading || finalTime > 30000)) {
                CartService.getInstance(view.context)
                        .returnPixStatus(
                                transactionId,
                                paymentId,
                                pixStatusReturn
                        )

                Log.i("PIX REQUEST STATUS", "Final Time: $finalTime")
                Thread.sleep(10000)
                // After each 10000 ms sleep, the remaining time is read from the view; for
                // example, 40000 allows another pass and 25000 ends the loop.
                uiThread {
                    finalTime = view.remainingTime
                    isFirstLoading = false
                }
            }
        }
    }

    override fun getAppPayload() = appPayLoad

    override fun getOrder() = order

    var placeOrderReturn: CartCallback.OrderReturn = object : CartCallback.OrderReturn() {
        // The order is stored before startOperation so that showPixSucceeded can receive it later.
        override fun returnSuccess(result: Order) {
            order = result
            startOperation(result)
        }

        override fun returnError(mibevelError: MibevelError) {
            // On failure, a message is shown and the loading dialog closed; nothing is polled.
            Toast.makeText(
                    view.context,
                    "Ocorreu um erro ao gerar o codigo Pix!",
                    Toast.LENGTH_LONG
            ).show()

            view.dismissLoadingDialog()
        }
    }

    var pixStatusReturn: CartCallback.CartPixStatusReturn = object : CartCallback.CartPixStatusReturn() {
        override fun returnSuccess(result: PixStatus) {
            when {
                // This is a substring match, and "finished" takes precedence over "failed".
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
            // A failed request leaves the flag false, so polling goes on while time remains.
            hasFinalStatus = false
        }
    }
}
