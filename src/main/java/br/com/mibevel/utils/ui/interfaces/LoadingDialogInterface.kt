/*
 * Contract for screens that show and dismiss a loading dialog.
 */
package br.com.mibevel.utils.ui.interfaces

interface LoadingDialogInterface {
    fun showLoadingDialog()

    fun dismissLoadingDialog()
}
