/*
 * Contract for screens that can present a MibevelError to the user.
 */
package br.com.mibevel.utils.ui.interfaces

import br.com.mibevel.provider.model.MibevelError

interface ErrorHandlerInterface {
    fun showError(error: MibevelError)
}
