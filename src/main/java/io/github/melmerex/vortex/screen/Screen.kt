/*
 * A screen supplies its composable content and a key under which its remembered state and models
 * are kept.
 */
package io.github.melmerex.vortex.screen

import androidx.compose.runtime.Composable

interface Screen {
    // Unique to each instance unless overridden
    val key: String
        get() = "${this::class.java.name}@${System.identityHashCode(this)}"

    @Composable
    fun Content()
}
