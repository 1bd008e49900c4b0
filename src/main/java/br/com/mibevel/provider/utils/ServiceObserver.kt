package br.com.mibevel.provider.utils

import br.com.mibevel.provider.model.MibevelError

/**
 * Receives the answer of an API call: the result read as type, or the error.
 */
abstract class ServiceObserver<T>(val type: Class<T>) {

    abstract fun onSuccess(result: T)

    abstract fun onError(error: MibevelError)

    companion object {
        inline fun <reified T> create(crossinline onSuccess: (T) -> Unit, crossinline onError: (MibevelError) -> Unit): ServiceObserver<T> =
            object : ServiceObserver<T>(T::class.java) {
                override fun onSuccess(result: T) = onSuccess(result)

                override fun onError(error: MibevelError) = onError(error)
            }
    }
}
