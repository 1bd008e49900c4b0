package br.com.mibevel.provider.utils

import java.lang.ref.WeakReference
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A lazy property held only weakly: the value is computed on first use and again whenever the
 * garbage collector has taken it.
 */
class WeakLazy<T : Any>(private val initializer: () -> T) : ReadOnlyProperty<Any?, T> {

    private var reference: WeakReference<T>? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        reference?.get() ?: initializer().also { reference = WeakReference(it) }
}
