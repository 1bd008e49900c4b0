/*
 * Declares what the Pix screens and their presenters expect of each other: the view shows the QR
 * code, the code, the countdown and the outcome screens, and the presenters start and poll a
 * payment.
 */
package br.com.mibevel.checkout.presentation.pix

import android.content.Context
import br.com.mibevel.provider.model.AppPayLoad
import br.com.mibevel.provider.model.Order
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface PixContract {

    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun countDownTimer(fullTime: Long)

        /**
         * The presenters read this between polls and keep polling only while it exceeds 30000.
         */
        val remainingTime: Long

        fun showAlertDialog()

        fun setQrCode(qrCode: String?)

        fun showPixCode(pixCode: String?)

        val context: Context

        fun showPixSucceeded(order: Order?)

        fun showPixFailed()

        fun showPixError()
    }

    /**
     * Used by the screen that can also place the order and show the payload.
     */
    interface Presenter {
        fun init(
                appPayLoadParam: AppPayLoad?,
                timeRemainingParam: Long,
                orderParam: Order?)
        fun startOperation(order: Order)
        fun checkStatusPayment(transactionId: String?, paymentId: String?)
        fun getAppPayload(): AppPayLoad?
        fun getOrder(): Order?
    }

    /**
     * Has no startOperation or getAppPayload, so it can only resume polling for an order that
     * already exists.
     */
    interface SecondaryPresenter {

        fun init(
                appPayLoadParam: AppPayLoad?,
                timeRemainingParam: Long,
                orderParam: Order?)
        fun checkStatusPayment(transactionId: String?, paymentId: String?)
        fun getOrder(): Order?
    }
}
