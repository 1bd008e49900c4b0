/*
 * Wraps another CartProductManager so each cart change also drives the screen. It shows a loading
 * dialog, tells the notification object when add, remove and update calls begin and how they end,
 * shows errors through the error handler, and shows any messages the returned cart carries as a
 * toast. Every call is passed on to the wrapped manager with a new observer. On success the dialog
 * is dismissed and messages are consumed, and only then is the caller's callback given the cart.
 * On error the caller's callback is not called, and the quantity observable comes from CartManager
 * rather than from the wrapped manager.
 */
package br.com.mibevel.cart.utils

import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.DTOCartItemAttachment
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface
import io.reactivex.Observable

/**
 * The wrapped manager does the actual cart work, and the four interfaces only receive UI events
 * around it.
 */
class CartProductPresenterHelper(private val loading: LoadingDialogInterface, private val errorHandler: ErrorHandlerInterface, private val toast: MibevelToastInterface, private val notification: CartProductNotificationInterface, private val manager: CartProductManager) : CartProductManager {

    /**
     * Read on each access from CartManager, so it does not depend on the wrapped manager.
     */
    override val cartProductQuantityObservable: Observable<Cart>
        get() = CartManager.cartProductQuantityObservable

    override fun addProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>?, origin: String?) {
        // Loading is shown before the begin notification and before the request starts, and each
        // observer path below dismisses it.
        loading.showLoadingDialog()
        notification.beginAddProduct()

        manager.addProduct(product, sku, quantity, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()
                // Messages are consumed before the success notification and the caller's callback,
                // so both receive the cart with its messages already set to null when any were
                // present.
                consumeCartMessages(result)
                notification.successAddProduct(result)
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                notification.failAddProduct(error)
                errorHandler.showError(error)
            }
        }, origin)

    }

    override fun addProducts(products: List<Triple<Product, Sku, Int>>, callback: ServiceObserver<Cart>?, origin: String?) {
        loading.showLoadingDialog()
        // Batch additions use the same begin, success and fail notifications as a single addition.
        notification.beginAddProduct()

        manager.addProducts(products, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()
                consumeCartMessages(result)
                notification.successAddProduct(result)
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                // The fail notification comes before the error is shown, the same order as in
                // every add, remove and update call.
                notification.failAddProduct(error)
                errorHandler.showError(error)
            }
        }, origin)
    }

    override fun addProductItems(products: List<CartItem>, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        // Items already built as CartItem take no origin, unlike the two add calls above.
        notification.beginAddProduct()

        manager.addProductItems(products, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()
                consumeCartMessages(result)
                notification.successAddProduct(result)
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                notification.failAddProduct(error)
                errorHandler.showError(error)
            }
        })
    }

    override fun removeProduct(product: Product, sku: Sku, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        // Removal uses the remove notifications but the same dialog, toast and error steps as
        // addition.
        notification.beginRemoveProduct()

        manager.removeProduct(product, sku, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()
                consumeCartMessages(result)
                notification.successRemoveProduct(result)
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                notification.failRemoveProduct(error)
                errorHandler.showError(error)
            }
        })
    }

    override fun removeProducts(products: List<Pair<Product, Sku>>, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        notification.beginRemoveProduct()

        manager.removeProducts(products, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()
                consumeCartMessages(result)
                notification.successRemoveProduct(result)
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                notification.failRemoveProduct(error)
                errorHandler.showError(error)
            }
        })
    }

    override fun removeProductItems(products: List<CartItem>, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        notification.beginRemoveProduct()

        manager.removeProductItems(products, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()
                consumeCartMessages(result)
                notification.successRemoveProduct(result)
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                notification.failRemoveProduct(error)
                errorHandler.showError(error)
            }
        })
    }

    override fun updateProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        // The quantity is passed through as given, and this wrapper does no range check on it.
        notification.beginUpdateProduct()

        manager.updateProduct(product, sku, quantity, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()
                consumeCartMessages(result)
                notification.successUpdateProduct(result)
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                notification.failUpdateProduct(error)
                errorHandler.showError(error)
            }
        })

    }

    /**
     * Attachment changes send no notification calls, only the dialog, toast and error steps.
     */
    override fun setProductAttachments(position: Int, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        // ServiceObserver.create builds the observer from a success lambda and an error lambda
        // instead of an anonymous subclass.
        manager.setProductAttachments(position, attachments, ServiceObserver.create<Cart>({ result ->
            loading.dismissLoadingDialog()
            consumeCartMessages(result)
            callback?.onSuccess(result)
        }, { error ->
            loading.dismissLoadingDialog()
            errorHandler.showError(error)
        }))

    }

    /**
     * Each pair holds an item position and the attachments to set on it.
     */
    override fun setProductsAttachments(items: List<Pair<Int, List<DTOCartItemAttachment>>>, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        manager.setProductsAttachments(items, ServiceObserver.create<Cart>({ result ->
            loading.dismissLoadingDialog()
            consumeCartMessages(result)
            callback?.onSuccess(result)
        }, { error ->
            loading.dismissLoadingDialog()
            errorHandler.showError(error)
        }))
    }

    override fun setProductItemAttachments(item: CartItem, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        manager.setProductItemAttachments(item, attachments, ServiceObserver.create<Cart>({ result ->
            loading.dismissLoadingDialog()
            consumeCartMessages(result)
            callback?.onSuccess(result)
        }, { error ->
            loading.dismissLoadingDialog()
            errorHandler.showError(error)
        }))
    }

    /**
     * Same steps as setProductItemAttachments, for several CartItem and attachment pairs at once.
     */
    override fun setProductItemsAttachments(items: List<Pair<CartItem, List<DTOCartItemAttachment>>>, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        manager.setProductItemsAttachments(items, ServiceObserver.create<Cart>({ result ->
            loading.dismissLoadingDialog()
            consumeCartMessages(result)
            callback?.onSuccess(result)
        }, { error ->
            loading.dismissLoadingDialog()
            errorHandler.showError(error)
        }))
    }

    /**
     * Converts directly through the wrapped manager with no dialog, notification or observer.
     */
    override fun toCartItem(product: Product, sku: Sku, quantity: Int): CartItem {
        return manager.toCartItem(product, sku, quantity)
    }

    /**
     * A null or empty message list leaves the cart untouched and unsaved. Otherwise the messages
     * are shown once, and the cart handed to CartManager.saveCart carries no messages.
     */
    private fun consumeCartMessages(cart: Cart) {
        val messages = cart.messages
        if (messages != null && messages.size > 0) {
            toast.showToast(messages)
            // Clearing changes the same Cart object that the observers then pass on, not a copy.
            cart.messages = null
            CartManager.saveCart(cart)
        }
    }
}
