package com.rensara.router.provider

import com.rensara.router.BaseMethodProvider
import com.rensara.router.BaseModulePlugin
import com.rensara.router.IProviderFactory

/** A module plugin as a module would declare it, for PluginProvider to load by the name "Demo". */
class DemoModulePluginProxy : IProviderFactory {
    override fun getModulePluginName() = "demo"
    override fun getPluginProviderClass() = DemoPlugin::class.java
}

class DemoPlugin : BaseModulePlugin() {
    object Methods : BaseMethodProvider

    private var initialised = false

    override fun init() {
        inits++
        initialised = true
    }

    override fun getMethodProvider(): BaseMethodProvider = Methods.also { check(initialised) }

    companion object {
        var inits = 0
    }
}
