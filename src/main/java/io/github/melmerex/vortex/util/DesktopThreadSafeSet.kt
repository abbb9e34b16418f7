/*
 * Backs ThreadSafeSet with a CopyOnWriteArraySet; writes copy the array, lookups scan linearly.
 */
package io.github.melmerex.vortex.util

import java.util.concurrent.CopyOnWriteArraySet

internal class DesktopThreadSafeSet<T> :
    ThreadSafeSet<T>,
    MutableSet<T> by CopyOnWriteArraySet<T>()
