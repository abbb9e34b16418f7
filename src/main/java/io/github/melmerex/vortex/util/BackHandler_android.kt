/*
 * Forwards the shared BackHandler declaration to the AndroidX Activity Compose BackHandler.
 */
package io.github.melmerex.vortex.util

import androidx.compose.runtime.Composable

@Composable
internal actual fun BackHandler(enabled: Boolean, onBack: () -> Unit) =
    androidx.activity.compose.BackHandler(enabled, onBack)
