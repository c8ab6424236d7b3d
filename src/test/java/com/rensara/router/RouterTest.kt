/*
 * Unit tests of loading a plugin by name and of route URL patterns; the name Demo finds
 * DemoModulePluginProxy.
 */
package com.rensara.router

import android.app.Activity
import com.rensara.router.provider.DemoPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class RouterTest {

    @Test
    fun aPluginLoadsByNameAndInitialisesOnce() {
        val provider = PluginProvider()
        assertNull(provider.getMethodProvider<BaseMethodProvider>("demo"))
        provider.load("Demo")
        // Loading the same name twice still runs init once, and getMethodProvider's check would
        // fail had init not run.
        provider.load("Demo")
        assertEquals(1, DemoPlugin.inits)
        assertSame(DemoPlugin.Methods, provider.getMethodProvider<BaseMethodProvider>("demo"))
        assertThrows(ClassNotFoundException::class.java) { provider.load("Missing") }
    }

    @Test
    fun aRouteMatchesItsUrlWithOrWithoutItsModule() {
        val pattern = Regex(Route("stock", "/detail", Activity::class.java).pattern)
        assertTrue(pattern.matches("/detail"))
        // The module prefix is optional: the path matches with or without stock, but not under
        // another module.
        assertTrue(pattern.matches("/stock/detail"))
        assertFalse(pattern.matches("/fund/detail"))
    }
}
