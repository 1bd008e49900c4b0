/*
 * Supplies a Glide request listener that calls gone() on a given loading view when an image
 * request ends, whether it succeeded or failed. Both callbacks return false, which in Glide's
 * contract leaves the event unconsumed, so the request's normal target handling still runs
 * afterwards.
 */
package br.com.mibevel.utils.ui.helper

import android.graphics.drawable.Drawable
import android.view.View
import br.com.mibevel.utils.ui.extensions.gone
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

object GlideListenerHelper {

    /**
     * A listener that hides loading once the image arrives or fails; Glide still sets the image.
     */
    fun dismissLoading(loading: View): RequestListener<Drawable> = object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            loading.gone()
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            loading.gone()
            return false
        }
    }
}
