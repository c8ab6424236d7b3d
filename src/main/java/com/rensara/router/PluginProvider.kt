package com.rensara.router

class PluginProvider{

    private val mPlugins=HashMap<String,BaseModulePlugin>()

    /**
     * The cast is unchecked, so a wrong T surfaces as ClassCastException at the caller.
     */
    fun <T : BaseMethodProvider> getMethodProvider(pluginName:String):T? {
        return mPlugins[pluginName]?.getMethodProvider() as T?
    }

    /**
     * The plugin is stored under getModulePluginName, not pluginName; it is initialised and stored
     * only when nothing is yet stored under that name.
     */
    fun load(pluginName:String){
        // Throws if no class named com.rensara.router.provider.<pluginName>ModulePluginProxy
        // exists.
        val clazzProvider = Class.forName("com.rensara.router.provider.${pluginName}ModulePluginProxy");
        val providerFactory = clazzProvider.newInstance() as IProviderFactory
        val plugin = providerFactory.getPluginProviderClass().newInstance() as BaseModulePlugin
        if (mPlugins[providerFactory.getModulePluginName()] == null) {
            plugin.init()
            mPlugins[providerFactory.getModulePluginName()]=plugin
        }
    }
}
