/*
 * Shows the Pix QR code as an image for another phone to scan, with the same countdown and payment
 * check as PixActivity. It reads the Base64 image, the time left and the payload and order JSON
 * from the extras that PixActivity sends, then passes the time, payload and order to
 * PixAnotherMobilePresenter through init. onStop saves the timer's time left and onRestart resumes
 * it, and onRestart also asks the presenter to check the payment again. The pay-in-cel button
 * stops the clock and sends the time left, the payload and the order back to PixActivity.
 */
package br.com.mibevel.checkout.presentation.pix

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Base64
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
import br.com.mibevel.utils.ui.widget.MibevelImageView
import br.com.mibevel.utils.ui.widget.MibevelTextView

import com.google.gson.Gson

import java.util.Calendar
import java.util.concurrent.TimeUnit

class PixAnotherMobileActivity : MibevelBaseActivity(), PixContract.View {
    companion object {
        /**
         * Extra holding the remaining time; PixActivity writes and reads it too.
         */
        const val TIME_REMAINING = "TIME_REMAINING"
    }

    /**
     * Secondary presenter built with this activity as its view; it also supplies the order whose
     * ids onRestart uses.
     */
    private var presenter: PixContract.SecondaryPresenter = PixAnotherMobilePresenter(this)

    override val context: Context
        get() = this

    override val remainingTime: Long
        get() = timeUntilFinished

    private lateinit var timer: CountDownTimer
    /**
     * Milliseconds left as of the last tick; 0 before the first tick and after onStop.
     */
    private var timeUntilFinished: Long = 0
    private var restartTimer: Long = 0
    /**
     * Kept from the extras so that returnToPixActivity can send the same payload and order back.
     */
    private var appPayLoad: AppPayLoad? = null
    private var order: Order? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_pix_another_mobile)

        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.activity_pix_title)

        findViewById<MibevelButton>(R.id.btn_pay_in_cel).setOnClickListener {
            returnToPixActivity()
        }

        findViewById<MibevelTextView>(R.id.tv_total).text = PriceFormatter.format(CartManager.getCart()?.total ?: 0f)

        // The image extra may be absent, in which case showQrCodeImage shows an error message and
        // no image.
        showQrCodeImage(intent.getStringExtra(PixActivity.QR_CODE_IMAGE))

        appPayLoad = try { Gson().fromJson(intent.getStringExtra(PixActivity.APP_PAY_LOAD) ?: "" , AppPayLoad::class.java) } catch (exception: Exception) {null}
        order = try { Gson().fromJson(intent.getStringExtra(PixActivity.APP_ORDER) ?: "" , Order::class.java) } catch (exception: Exception) {null}

        // Without a time extra the countdown defaults to 600L * 1000L = 600000 ms, shown as 10:00.
        presenter.init(appPayLoad , intent.getLongExtra(TIME_REMAINING , 600L * 1000L) , order)
    }

    /**
     * Saves the time left and stops the countdown while the screen is hidden; the catch covers a
     * timer that was never started, as in PixActivity.
     */
    override fun onStop() {
        try {
            restartTimer = remainingTime
            timer.cancel()
            timeUntilFinished = 0
        } catch (ex: Exception) { }
        super.onStop()
    }

    override fun onRestart() {
        // Starts a new countdown from the time that onStop saved.
        countDownTimer(restartTimer)

        // Resumes from the time saved in onStop, then rechecks the payment status with the ids of
        // the first app payload of the order.
        val appPayload = presenter.getOrder()?.paymentAuthorizationAppCollection?.get(0)?.appPayload
        presenter.checkStatusPayment(appPayload?.transactionId, appPayload?.paymentId)
        super.onRestart()
    }


    /**
     * Same mm:ss clock as PixActivity, ticking once a second; reaching zero opens PixFailActivity
     * directly instead of going through showPixFailed.
     */
    override fun countDownTimer(fullTime: Long) {
        timer = object : CountDownTimer(fullTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timeUntilFinished = millisUntilFinished
                findViewById<TextView>(R.id.tv_clock).text = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
            }
            override fun onFinish() { startActivity(Intent(context, PixFailActivity::class.java)) }
        }
        timer.start()
    }

    override fun setQrCode(qrCode: String?) {
        TODO("Not yet implemented")
    }

    override fun showPixCode(pixCode: String?) {
        TODO("Not yet implemented")
    }

    /**
     * Cancels the clock, stamps the current date on the order and opens the order view with the
     * order as JSON, clearing any activities above an existing one. A null order shows the error
     * toast instead.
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

    override fun onBackPressed() = showAlertDialog()

    override fun showAlertDialog() = PixHelper.showDialog(this)

    private fun showQrCodeImage(qr: String?) {
        if (qr != null) {
            // The image arrives as Base64 text, and the bytes are then decoded into a bitmap.
            val imageBytes: ByteArray = Base64.decode(qr, Base64.DEFAULT)
            val decodedImage: Bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            findViewById<MibevelImageView>(R.id.iv_qr_code).setImageBitmap(decodedImage)
        } else {
            Toast.makeText(this, getString(R.string.activity_payment_another_mobile_message_error), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Stops this screen's clock and gives PixActivity the time of the last tick, which PixActivity
     * passes on to its presenter. The payload and the order go back as JSON, or as JSON null when
     * they did not parse.
     */
    private fun returnToPixActivity() {
        timer.cancel()
        val intent = Intent(context, PixActivity::class.java)
        intent.putExtra(TIME_REMAINING, timeUntilFinished)

        val gson = Gson()
        intent.putExtra(PixActivity.APP_PAY_LOAD, gson.toJson(appPayLoad))
        intent.putExtra(PixActivity.APP_ORDER, gson.toJson(order))

        startActivity(intent)
    }
}
