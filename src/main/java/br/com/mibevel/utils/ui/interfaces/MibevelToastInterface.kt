/*
 * Contract for screens that show a list of MibevelError messages.
 */
package br.com.mibevel.utils.ui.interfaces

import br.com.mibevel.provider.model.MibevelError

interface MibevelToastInterface {
    fun showToast(messages: List<MibevelError>)
}
