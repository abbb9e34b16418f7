/*
 * A mutable list type whose thread-safe behaviour depends wholly on the class that implements it.
 */
package io.github.melmerex.vortex.util

interface ThreadSafeList<T> : MutableList<T>
