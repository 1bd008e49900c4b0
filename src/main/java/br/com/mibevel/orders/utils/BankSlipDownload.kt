package br.com.mibevel.orders.utils

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import br.com.mibevel.orders.R
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.service.ServiceFile
import br.com.mibevel.utils.ui.helper.PermissionHelperOld
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import java.io.File

/**
 * Downloads an order's bank slip and opens it in a PDF viewer. Before Android 10 the file goes to
 * the public Downloads folder, which needs the storage permission; from Android 10 on it stays in
 * the app's own files.
 */
class BankSlipDownload(
    private val activity: Activity,
    private val loadingDialog: LoadingDialogInterface,
    private val errorHandler: ErrorHandlerInterface
) {

    /** The download that waits for the storage permission, with its request code. */
    private var pending: Pair<Order, Int>? = null

    /**
     * Downloads the bank slip of an order with exactly one payment, whose URL is the slip's. When
     * the permission must be asked first, the answer comes back with requestCode.
     */
    fun download(order: Order, requestCode: Int) {
        val url = order.paymentData?.singleOrNull()?.url
        if (url.isNullOrEmpty()) return

        if (needsPermission() && !PermissionHelperOld.checkAndRequestMultiplePermission(activity, requestCode, listOf(PERMISSION))) {
            pending = Pair(order, requestCode)
            return
        }
        pending = null

        val directory = if (needsPermission()) {
            @Suppress("DEPRECATION")
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        } else {
            File(activity.filesDir, DIRECTORY)
        }
        directory.mkdirs()

        loadingDialog.showLoadingDialog()
        ServiceFile.get(url, File(directory, "boleto-${order.orderId}.pdf"), object : ServiceFile.Callback {
            override fun onSuccess(file: File) {
                loadingDialog.dismissLoadingDialog()
                open(file)
            }

            override fun onError(error: MibevelError) {
                loadingDialog.dismissLoadingDialog()
                errorHandler.showError(error)
            }
        })
    }

    /**
     * Retries the download that waited for the permission, if it was granted.
     */
    fun onPermissionResult() {
        val (order, requestCode) = pending ?: return
        pending = null
        if (PermissionHelperOld.checkPermission(activity, PERMISSION)) download(order, requestCode)
    }

    private fun needsPermission() = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q

    private fun open(file: File) {
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".files", file)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/pdf")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            errorHandler.showError(MibevelError().apply { message = activity.getString(R.string.bank_slip_no_viewer) })
        }
    }

    companion object {
        private const val PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE
        private const val DIRECTORY = "bankslips"
    }
}
