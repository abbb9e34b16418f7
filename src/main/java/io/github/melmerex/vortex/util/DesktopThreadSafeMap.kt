/*
 * Backs ThreadSafeMap with a ConcurrentHashMap, which rejects null keys and values.
 */
package io.github.melmerex.vortex.util

import java.util.concurrent.ConcurrentHashMap

internal class DesktopThreadSafeMap<K, V> :
    ThreadSafeMap<K, V>,
    MutableMap<K, V> by ConcurrentHashMap<K, V>()
