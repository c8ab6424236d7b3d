/*
 * A plugin is initialised through init, then supplies its method provider.
 */
package com.rensara.router

abstract class BaseModulePlugin {
    abstract fun init()
    abstract fun getMethodProvider():BaseMethodProvider
}
