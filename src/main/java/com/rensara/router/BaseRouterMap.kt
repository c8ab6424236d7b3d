/*
 * Subclasses fill the shared mutable routes list with Route entries.
 */
package com.rensara.router

abstract class BaseRouterMap {
    val routes= ArrayList<Route>()
}
