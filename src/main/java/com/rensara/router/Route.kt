/*
 * Describes one route. The route is matched by a regex pattern and leads either to an Activity
 * class or to an Action run with a Context and Intent. Constructors given a moduleSuffix build a
 * pattern that accepts the path with or without a leading "/suffix".
 */
package com.rensara.router

import android.app.Activity
import android.content.Context
import android.content.Intent

class Route {
    var pattern = ""
        private set
    private var url = ""
    /**
     * Setting this after construction does not rebuild pattern.
     */
    var moduleSuffix = ""
    var component: Class<out Activity>? = null
    var action: Action? = null

    interface Action {
        fun run(ctx: Context, intent: Intent)
    }

    constructor(url: String, component: Class<out Activity>) {
        this.url = url
        this.component = component
        // moduleSuffix is still empty here, so url "/home" gives "^(/)?/home$".
        pattern = "^(/$moduleSuffix)?$url\$"
    }

    constructor(pattern: String, action: Action) {
        // The pattern is used as given, and url and moduleSuffix stay empty.
        this.pattern = pattern
        this.action = action
    }

    constructor( moduleSuffix: String,url: String, component: Class<out Activity>) {
        this.url = url
        this.component = component
        this.moduleSuffix=moduleSuffix
        // Suffix "shop" and url "/list" give "^(/shop)?/list$", which matches both "/list" and
        // "/shop/list".
        pattern = "^(/$moduleSuffix)?$url\$"
    }

    constructor(moduleSuffix: String,url: String, action: Action) {
        this.url = url
        this.action = action
        this.moduleSuffix=moduleSuffix
        pattern = "^(/$moduleSuffix)?$url\$"
    }

    constructor(moduleSuffix: String,pattern: String,url:String,action: Action) {
        this.url = url
        this.action = action
        this.moduleSuffix=moduleSuffix
        // The pattern is wrapped, but url is stored without being part of the regex.
        this.pattern = "^(/$moduleSuffix)?$pattern\$"
    }
}
