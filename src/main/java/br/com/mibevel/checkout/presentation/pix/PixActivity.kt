/*
 * Shows the Pix payment screen. It parses the payload and order that arrive as JSON extras and
 * passes them, with the time left, to PixPresenter; the code, the QR image and the payment outcome
 * come back through the PixContract.View callbacks. A CountDownTimer drives the on-screen clock.
 * onStop saves the time left, and onRestart starts a new countdown from it and asks the presenter
 * to check the payment again. The other-phone button forwards the QR image, the time left and the
 * payload and order JSON to PixAnotherMobileActivity, which sends them back the same way.
 */
package br.com.mibevel.checkout.presentation.pix

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.TextView
import android.widget.Toast

import br.com.mibevel.base.PlaceOrderViewActivity
import br.com.mibevel.base.R
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.checkout.presentation.pix.helper.PixHelper
import br.com.mibevel.provider.model.AppPayLoad
import br.com.mibevel.provider.model.Order
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.formatter.DateFormatter
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelTextView

import com.google.gson.Gson

import java.util.Calendar
import java.util.concurrent.TimeUnit

class PixActivity : MibevelBaseActivity(), PixContract.View {
    /**
     * Extra keys shared with PixAnotherMobileActivity; the payload and the order travel between
     * the two screens as Gson JSON text.
     */
    companion object {
        const val QR_CODE_IMAGE = "QR_CODE_IMAGE"
        const val APP_PAY_LOAD = "APP_PAY_LOAD"
        const val APP_ORDER = "APP_ORDER"
    }

    /**
     * Built with this activity as its view, so it exists before onCreate runs and can call back
     * into the View methods.
     */
    private var presenter: PixContract.Presenter = PixPresenter(this)

    override val context: Context
        get() = this

    /**
     * Milliseconds left as of the last timer tick; 0 before the first tick and after onStop
     * resets it.
     */
    override val remainingTime: Long
        get() = timeUntilFinished

    private lateinit var timer: CountDownTimer
    private var timeUntilFinished: Long = 0
    /**
     * Set by setQrCode; the other-phone button refuses to go on while this is null or empty.
     */
    private var qrCodePix: String? = null
    /**
     * Full code that the copy button puts on the clipboard, while the screen shows only its start.
     */
    private var fullcodePix: String? = null
    /**
     * Time left that onStop saves, so that onRestart can resume the countdown from it.
     */
    private var restartTimer: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_pix)

        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.activity_pix_title)

        findViewById<MibevelButton>(R.id.btn_pay_another_cel).setOnClickListener {
            if(qrCodePix.isNullOrEmpty()) {
                Toast.makeText(this, getString(R.string.activity_pix_error_generate_code), Toast.LENGTH_SHORT).show()
            } else {
                val intent = Intent(context, PixAnotherMobileActivity::class.java)
                // Passes the time of the last tick, so the next screen's clock continues from
                // there instead of starting over.
                intent.putExtra(PixAnotherMobileActivity.TIME_REMAINING, timeUntilFinished)
                intent.putExtra(QR_CODE_IMAGE, qrCodePix)

                val gson = Gson()
                // Without presenter data, falls back to what this screen was opened with
                var appPayLoadJson: String = gson.toJson(presenter.getAppPayload())
                if (presenter.getAppPayload() == null) {
                    appPayLoadJson = gson.toJson(try { Gson().fromJson(this@PixActivity.intent.getStringExtra(APP_PAY_LOAD) ?: "", AppPayLoad::class.java) } catch (exception: Exception) { null })
                }
                intent.putExtra(APP_PAY_LOAD, appPayLoadJson)

                // Same fallback for the order; when both sources are null, the extra carries
                // Gson's JSON null, which parses back to null.
                var orderJson: String = gson.toJson(presenter.getOrder())
                if (presenter.getOrder() == null) {
                    orderJson = gson.toJson(try { Gson().fromJson(this@PixActivity.intent.getStringExtra(APP_ORDER) ?: "", Order::class.java) } catch (exception: Exception) { null })
                }
                intent.putExtra(APP_ORDER, orderJson)

                startActivity(intent)
            }
        }

        findViewById<MibevelButton>(R.id.btn_copy_code).setOnClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Pix Code", fullcodePix)
            // Replaces whatever the clipboard held with the full code, not the shortened text on
            // screen.
            clipboard.primaryClip = clip

            Toast.makeText(this, getString(R.string.activity_pix_copy_code_clipboard), Toast.LENGTH_SHORT).show()
        }

        // The total comes from the cart, and 0 is shown when there is no cart or no total.
        findViewById<MibevelTextView>(R.id.tv_total).text = PriceFormatter.format(CartManager.getCart()?.total?:0f)

        // A missing extra becomes an empty string, and a parse failure is caught as null, so the
        // presenter may get a null payload or order; the time defaults to 0 when no extra was
        // sent.
        presenter.init(try { Gson().fromJson(intent.getStringExtra(APP_PAY_LOAD) ?: "" , AppPayLoad::class.java) } catch (exception: Exception) {null}, intent.getLongExtra(PixAnotherMobileActivity.TIME_REMAINING, 0), try { Gson().fromJson(intent.getStringExtra(APP_ORDER) ?: "" , Order::class.java) } catch (exception: Exception) {null})
    }

    override fun onStop() {
        // Stopped, not merely paused, so that a screen still shown keeps counting; onRestart resumes
        // it. timer is lateinit, so cancel throws if no countdown was started yet; the catch lets
        // the stop go on.
        try {
            restartTimer = remainingTime
            timer.cancel()
            timeUntilFinished = 0
        } catch (ex: Exception) { }
        super.onStop()
    }

    override fun onRestart() {
        // Resumes from the time saved in onStop, then rechecks the payment status with the ids of
        // the first app payload of the order.
        countDownTimer(restartTimer)

        val appPayload = presenter.getOrder()?.paymentAuthorizationAppCollection?.getOrNull(0)?.appPayload
        presenter.checkStatusPayment(appPayload?.transactionId, appPayload?.paymentId)
        super.onRestart()
    }


    /**
     * Each call replaces the timer field, so cancel in onStop or showPixSucceeded stops only the
     * latest countdown; ticks come once per second.
     */
    override fun countDownTimer(fullTime: Long) {
        timer = object : CountDownTimer(fullTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timeUntilFinished = millisUntilFinished
                // Shows minutes within the hour and seconds within the minute. For 125000 ms that
                // gives 2 and 125 - 120 = 5, shown as 02:05. Hours are dropped, so 3725000 ms also
                // shows 02:05.
                findViewById<TextView>(R.id.tv_clock).text = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
            }
            // Running out of time leads to the same failure screen as a failed payment.
            override fun onFinish() { showPixFailed() }
        }
        timer.start()
    }

    override fun showPixCode(pixCode: String?) {
        // Shows the first 21 characters followed by an ellipsis; the full code is kept for
        // copying.
        findViewById<TextView>(R.id.tv_pix_code).text = "${pixCode?.substring(0,21)}..."
        this.fullcodePix =  pixCode
    }

    override fun setQrCode(qrCode: String?) {
        this.qrCodePix =  qrCode
    }

    /**
     * Stops the clock so it cannot finish into the failure screen, stamps the order with the
     * current date and opens the order view with the order as JSON. CLEAR_TOP removes the
     * activities above an existing PlaceOrderViewActivity in the task. A null order only shows the
     * error toast.
     */
    override fun showPixSucceeded(order: Order?) {
        if (order != null) {
            timer.cancel()

            val gson = Gson()
            order.createDate = DateFormatter.format(Calendar.getInstance().time , false)
            val orderInfo = gson.toJson(order)
            val intent = Intent(context, PlaceOrderViewActivity::class.java)
            intent.putExtra(PlaceOrderViewActivity.ORDER, orderInfo)

            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        } else {
            showPixError()
        }
    }

    override fun showPixFailed() {
        startActivity(Intent(context, PixFailActivity::class.java))
    }

    override fun showPixError() {
        Toast.makeText(this, getString(R.string.activity_pix_error_generate_code), Toast.LENGTH_SHORT).show()
    }

    /**
     * Back never leaves directly; it opens the dialog from PixHelper instead.
     */
    override fun onBackPressed() = showAlertDialog()

    override fun showAlertDialog() = PixHelper.showDialog(this)

}
