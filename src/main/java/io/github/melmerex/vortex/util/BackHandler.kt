/*
 * Each platform supplies how system back calls onBack while enabled is true.
 */
package io.github.melmerex.vortex.util

import androidx.compose.runtime.Composable

@Composable
internal expect fun BackHandler(enabled: Boolean, onBack: () -> Unit)
