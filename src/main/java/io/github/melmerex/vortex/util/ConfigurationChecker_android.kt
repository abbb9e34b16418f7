/*
 * Gives compositions an Activity-backed ConfigurationChecker.
 */
package io.github.melmerex.vortex.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

@Composable
actual fun rememberConfigurationChecker(): ConfigurationChecker {
    val context = LocalContext.current
    // Keyed on context, so a new context rebuilds the checker with its unwrapped Activity.
    return remember(context) { AndroidConfigurationChecker(context.getActivity()) }
}
