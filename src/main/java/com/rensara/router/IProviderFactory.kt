/*
 * Gives a plugin's name and the class to instantiate as its BaseModulePlugin.
 */
package com.rensara.router

interface IProviderFactory{

    fun getModulePluginName():String
    fun getPluginProviderClass(): Class<*>
}
