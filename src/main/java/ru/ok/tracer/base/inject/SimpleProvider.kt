/*
 * javax.inject Provider whose get returns the value given at construction.
 */
package ru.ok.tracer.base.inject

import javax.inject.Provider

data class SimpleProvider<T>(@JvmField val value: T) : Provider<T> {

    override fun get(): T {
        return value
    }

}
