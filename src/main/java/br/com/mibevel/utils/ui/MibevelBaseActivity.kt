/*
 * setContentView wraps each screen's layout in a shared base layout and sets up the toolbar. The
 * tint helpers then paint the toolbar with the store theme's toolbar-items colour. The loading
 * dialog is kept in one field, so repeated calls do not stack dialogs and onDestroy can close it
 * along with the toast.
 */
package br.com.mibevel.utils.ui

import android.app.Dialog
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.dialog.MibevelToastNotification
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

/**
 * Base of the app's screens: puts each layout under the store's toolbar, and offers the loading
 * dialog, the error dialog and the toast of server messages.
 */
open class MibevelBaseActivity : AppCompatActivity(), LoadingDialogInterface, ErrorHandlerInterface, MibevelToastInterface {

    open val context: Context
        get() = this

    /**
     * Set only inside setContentView. Reading it before then throws, which is why
     * updateToolbarBackButtonColor checks isInitialized.
     */
    lateinit var toolbar: Toolbar

    private var loadingDialog: Dialog? = null

    private val toast by lazy { MibevelToastNotification(this) }

    override fun setContentView(layoutResID: Int) {
        // The base layout goes in first. The screen's layout is then inflated into its content
        // container and attached at once.
        super.setContentView(R.layout.activity_mibevel_base)
        LayoutInflater.from(this).inflate(layoutResID, findViewById<ViewGroup>(R.id.mibevel_base_content), true)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
    }

    fun setDisplayHomeAsUpEnabled(enabled: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
        updateToolbarBackButtonColor()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showLoadingDialog() {
        // Returns early so a second call does not open another dialog, and no dialog opens on a
        // finishing activity.
        if (loadingDialog?.isShowing == true || isFinishing) return
        loadingDialog = Dialog(this).apply {
            setContentView(R.layout.dialog_loading)
            setCancelable(false)
            show()
        }
    }

    override fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    override fun showError(error: MibevelError) {
        val dialog = MibevelDialog(this, MibevelDialog.Type.ERROR)
        dialog.setTitle(R.string.title_oops)
        // Falls back to the generic gone_wrong text when the error has no message.
        dialog.description = error.message ?: getString(R.string.gone_wrong)
        dialog.setOkText(android.R.string.ok)
        dialog.show()
    }

    override fun showToast(messages: List<MibevelError>) {
        toast.setMessages(messages)
        toast.show()
    }

    private val itensColor: Int
        get() = StoreTheme.getInstance(this).mibevelTheme.navigationBarItensColor.formattedColor

    /**
     * mutate keeps the colour filter on this drawable only, so other users of the same resource
     * keep their colour.
     */
    private fun tint(drawable: Drawable?): Drawable? = drawable?.mutate()?.apply { setColorFilter(itensColor, PorterDuff.Mode.SRC_IN) }

    /**
     * The drawable in the toolbar items' colour.
     */
    fun tintNavigationIcon(@DrawableRes id: Int): Drawable? = tint(ContextCompat.getDrawable(this, id))

    fun tintNavigationIcon(item: MenuItem) {
        item.icon = tint(item.icon)
    }

    fun updateToolbarBackButtonColor() {
        // Tints whatever navigation icon the toolbar holds now. It must run after the home-as-up
        // icon is set, as setDisplayHomeAsUpEnabled does.
        if (::toolbar.isInitialized) toolbar.navigationIcon = tint(toolbar.navigationIcon)
    }

    override fun onDestroy() {
        // Closes the dialog and cancels the toast while the activity still exists.
        dismissLoadingDialog()
        toast.cancel()
        super.onDestroy()
    }
}
