/*
 * Marker type returned by module plugins. It declares no members.
 */
package com.rensara.router

open interface BaseMethodProvider
