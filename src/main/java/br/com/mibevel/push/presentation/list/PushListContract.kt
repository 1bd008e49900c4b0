/*
 * Pairs the push list screen's View with the Presenter that fills it on init.
 */
package br.com.mibevel.push.presentation.list

import br.com.mibevel.push.model.PushItem

interface PushListContract {

    interface View {
        fun setPushList(pushList: MutableList<PushItem>)
        fun showEmptyListPlaceholder()
    }

    interface Presenter {
        fun init()
    }
}
