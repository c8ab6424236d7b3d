/*
 * Tags a class with a path string kept for runtime reflection.
 */
package com.rensara.router.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class RoutePage(val path: String)
