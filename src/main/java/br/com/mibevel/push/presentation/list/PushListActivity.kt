/*
 * Shows a list of push notification items in a RecyclerView and handles taps and share requests
 * coming from the adapter's listener callbacks. The presenter is created with this activity as its
 * view when the activity is constructed. onCreate calls presenter.init() before the list gets its
 * layout manager and adapter. The presenter drives what is shown through setPushList or
 * showEmptyListPlaceholder.
 */
package br.com.mibevel.push.presentation.list

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.mibevel.push.R
import br.com.mibevel.push.model.PushItem
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import kotlinx.android.synthetic.main.activity_push_list.*

class PushListActivity : MibevelBaseActivity(), PushListContract.View, PushListAdapter.Listener {

    // Lazy, so one instance is created on first use, whether that comes from setPushList during
    // presenter.init() or from the RecyclerView setup below.
    private val adapter by lazy { PushListAdapter(this) }

    protected var presenter: PushListContract.Presenter = PushListPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_list)

        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.push_list_screen_title)

        // Items passed to setPushList during init go into the lazily created adapter, which is
        // then attached to the list a few lines later.
        presenter.init()

        push_list_list.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@PushListActivity.adapter
        }
    }

    override fun setPushList(pushList: MutableList<PushItem>) {
        adapter.setItems(pushList)
    }

    override fun showEmptyListPlaceholder() {
        // Nothing in this class makes the list visible again once the placeholder is shown.
        push_list_list.gone()
        push_list_placeholder.visible()
    }

    override fun onClickItem(item: PushItem) {
        // Items with no push or no redirect are ignored, so the tap does nothing.
        item.push?.redirect?.let {
            RedirectEvaluator.evaluate(this, it)
        }
    }

    override fun onShareItem(item: PushItem) {
        // Shares the item as plain text, with the title as subject and the message as body; the
        // chooser asks the user for a target app.
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_SUBJECT, item.title)
            putExtra(Intent.EXTRA_TEXT, item.message)
            type = "text/plain"
        }
        startActivity(Intent.createChooser(sendIntent, getString(R.string.label_share_with)))
    }
}
