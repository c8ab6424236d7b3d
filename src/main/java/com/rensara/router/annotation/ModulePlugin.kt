/*
 * Tags a class with a name that stays readable at runtime.
 */
package com.rensara.router.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ModulePlugin(val name: String)
