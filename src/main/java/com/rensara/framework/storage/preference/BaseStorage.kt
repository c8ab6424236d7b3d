/*
 * Property delegate that keeps one value in SharedPreferences under a fixed key. Reads pick the
 * getter from the runtime type of the default value, and writes pick the putter from the value
 * being set.
 */
package com.rensara.framework.storage.preference

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class BaseStorage<T>(private val key: String, private val defaultValue: T) : ReadWriteProperty<Any?, T> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // A null default matches no branch and throws, as does any type other than Long, Int,
        // String, Boolean and Float; setValue throws the same way for a null value.
        return when (defaultValue) {
            is Long -> storage.getLong(key, defaultValue)
            is Int -> storage.getInt(key, defaultValue)
            is String -> storage.getString(key, defaultValue)
            is Boolean -> storage.getBoolean(key, defaultValue)
            is Float -> storage.getFloat(key, defaultValue)
            else -> throw IllegalArgumentException("This type can be saved into Preferences")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // apply() queues the disk write asynchronously, but a later read from the same
        // SharedPreferences already sees the new value.
        storage.edit().apply {
            when (value) {
                is Long -> putLong(key, value)
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                is Float -> putFloat(key, value)
                else -> throw IllegalArgumentException("This type can be saved into Preferences")
            }
        }.apply()
    }

    abstract val storage: SharedPreferences
}
