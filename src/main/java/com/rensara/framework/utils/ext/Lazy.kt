/*
 * Read-only delegate that runs its initializer on the first read and returns the stored result
 * afterwards.
 */
package com.rensara.framework.utils.ext

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

// Lazy delegates
private class Lazy<in T, V>(private val initializer: (T, KProperty<*>) -> V) : ReadOnlyProperty<T, V> {
    /**
     * The EMPTY sentinel, not null, marks the uninitialized state, so a null result is cached as
     * well.
     */
    private var value: Any? = EMPTY

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        if (value === EMPTY) {
            value = initializer(thisRef, property)
        }
        @Suppress("UNCHECKED_CAST")
        return value as V
    }

    private object EMPTY
}
