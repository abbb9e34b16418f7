/*
 * On the JVM this is the Java binary name, with nested classes joined by '$'.
 */
package io.github.melmerex.vortex.util

import kotlin.reflect.KClass

val KClass<*>.multiplatformName: String
    get() = java.name
