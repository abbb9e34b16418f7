/*
 * A mutable map type whose thread-safe behaviour depends wholly on the class that implements it.
 */
package io.github.melmerex.vortex.util

interface ThreadSafeMap<K, V> : MutableMap<K, V>
