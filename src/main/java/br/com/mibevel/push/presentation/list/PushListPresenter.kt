package br.com.mibevel.push.presentation.list

import br.com.mibevel.push.PushRepository
import br.com.mibevel.service.MibevelApplication

/**
 * Shows the stored push messages, newest first, or the placeholder when there are none.
 */
class PushListPresenter(private val view: PushListContract.View) : PushListContract.Presenter {

    override fun init() {
        val pushList = PushRepository.getPushList(MibevelApplication.getInstance())
        if (pushList.isEmpty()) {
            view.showEmptyListPlaceholder()
        } else {
            view.setPushList(pushList.asReversed())
        }
    }
}
