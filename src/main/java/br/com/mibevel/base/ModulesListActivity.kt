/*
 * Debug screen that lists app modules in a RecyclerView. Row 0 is a header with the build hash,
 * the cart id, and a switch that is checked when the service URL contains "homolog". Each later
 * row shows one ModuleName, with a switch set from Controller.hasModule. Tapping the header text
 * copies it to the clipboard. A toolbar action asks for confirmation and then throws a
 * RuntimeException; refusing logs through ExternalLog. The code here only sets the switches'
 * checked state and attaches no change listeners to them.
 */
package br.com.mibevel.base

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalLog
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.helper.KeyboardHelper

class ModulesListActivity : MibevelBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_modules_list)
        val rview = findViewById<RecyclerView>(R.id.modules_list)
        rview.layoutManager = LinearLayoutManager(this)
        rview.adapter = Adapter(this)

        setDisplayHomeAsUpEnabled(true)
        title = "App Modules"
    }

    /**
     * Adds a single "Crash" action, always shown in the toolbar; returning true lets the menu be
     * displayed.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val menuItem = menu?.add("Crash")
        menuItem?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menuItem?.icon = tintNavigationIcon(R.drawable.ic_danger_crash)
        menuItem?.setOnMenuItemClickListener {
            onCrashClick()
            // Returning true marks the click as handled.
            return@setOnMenuItemClickListener true
        }
        return true
    }

    private fun onCrashClick() {
        val dialog = MibevelDialog(context, MibevelDialog.Type.WARNING)
        dialog.title = "Quebrar o aplicativo?"
        dialog.description = "Essa operação é irreversível"

        dialog.setOkText(R.string.label_yes)
        // Crashes the app on purpose
        dialog.onOkClickListener = View.OnClickListener {
            throw RuntimeException("Crash requested from modules list")
        }

        dialog.setCancelText(R.string.label_no)
        // Refusing only logs through ExternalLog and dismisses the dialog; nothing else changes.
        dialog.onCancelClickListener = View.OnClickListener {
            ExternalLog.i(this@ModulesListActivity, "Someone try to crash app, but refused")
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Position 0 is the header; positions 1 to n map to ModuleName.values()[position - 1]. With
     * three module values, getItemCount returns 4 and position 3 reads index 2.
     */
    private class Adapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        companion object {
            const val TYPE_HEADER = 0
            const val TYPE_CONTENT = 1
        }

        private class Header(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * The !! makes a missing view id fail when the holder is created rather than later
             * during binding.
             */
            val build = view.findViewById<TextView>(R.id.module_header_commit_hash)!!
            val cartId = view.findViewById<TextView>(R.id.module_header_cart_id)!!
            val isHomolog = view.findViewById<Switch>(R.id.module_header_is_homolog)!!

            init {
                copyOnClick(build)
                copyOnClick(cartId)
            }

            /**
             * If the clipboard service is unavailable, both let blocks are skipped, so nothing is
             * copied and no toast appears; "nothing" is only the clip label.
             */
            private fun copyOnClick(textView: TextView) {
                textView.setOnClickListener {
                    val clipboardManager = textView.context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                    clipboardManager?.let {
                        it.setPrimaryClip(ClipData.newPlainText("nothing", textView.text))
                    }
                    clipboardManager?.let {
                        Toast.makeText(textView.context, "Copiado para a área de transferência", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        private class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name = itemView.findViewById<TextView>(R.id.module_name)!!
            val state = itemView.findViewById<Switch>(R.id.module_state)!!
        }

        override fun getItemCount(): Int {
            // One extra row for the header.
            return ModuleName.values().size + 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder: RecyclerView.ViewHolder
            // viewType comes from getItemViewType, so only position 0 inflates the header layout.
            if (viewType == TYPE_HEADER) {
                val v = LayoutInflater.from(context).inflate(R.layout.adapter_module_header, parent, false)
                holder = Header(v)
            } else {
                val v = LayoutInflater.from(context).inflate(R.layout.adapter_module, parent, false)
                holder = Holder(v)
            }
            return holder
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) TYPE_HEADER else TYPE_CONTENT
        }

        /**
         * The span runs from 0 to the text's length, so the whole string is underlined.
         */
        private fun TextView.setPrettyText(text: CharSequence?) {
            val underlined = SpannableString(text)
            underlined.setSpan(UnderlineSpan(), 0, text?.length ?: 0, 0)
            this.text = underlined
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is Header) {
                holder.build.setPrettyText(MibevelServiceConfig.buildHash)
                holder.cartId.setPrettyText(CartRepository.getInstance().getCartId())
                // A plain substring test: any service URL containing "homolog" anywhere checks the
                // switch.
                holder.isHomolog.isChecked = MibevelServiceConfig.url.contains("homolog")
            } else if (holder is Holder) {
                // The index is shifted by one because the header occupies position 0; position 1
                // shows the first enum value.
                val moduleName = ModuleName.values()[position - 1]
                // Drops the "MIBEVEL_" prefix for display, so a type "MIBEVEL_X" shows as "X".
                if (moduleName.type.startsWith("MIBEVEL_")) {
                    holder.name.text = moduleName.type.substring("MIBEVEL_".length)
                } else {
                    holder.name.text = moduleName.type
                }
                // isChecked is set on every bind, so a recycled row never keeps the previous
                // module's state.
                holder.state.isChecked = Controller.hasModule(moduleName)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard when the screen pauses, passing the base activity's toolbar view
        // to the helper.
        KeyboardHelper.hide(this, toolbar);
    }

}
