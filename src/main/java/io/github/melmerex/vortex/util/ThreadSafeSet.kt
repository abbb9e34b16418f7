/*
 * A mutable set type whose thread-safe behaviour depends wholly on the class that implements it.
 */
package io.github.melmerex.vortex.util

interface ThreadSafeSet<T> : MutableSet<T>
