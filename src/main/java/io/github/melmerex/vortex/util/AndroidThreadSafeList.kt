/*
 * Backs ThreadSafeList with a CopyOnWriteArrayList; each write copies the backing array.
 */
package io.github.melmerex.vortex.util

import java.util.concurrent.CopyOnWriteArrayList

internal class AndroidThreadSafeList<T> :
    ThreadSafeList<T>,
    MutableList<T> by CopyOnWriteArrayList<T>()
