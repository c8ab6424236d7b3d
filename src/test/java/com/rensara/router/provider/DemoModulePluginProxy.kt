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

    override fun init() {
        inits++
    }

    override fun getMethodProvider(): BaseMethodProvider = Methods

    companion object {
        var inits = 0
    }
}
