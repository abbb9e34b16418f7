/*
 * Each platform tells whether the host is changing configuration, so models can outlive that
 * change.
 */
package io.github.melmerex.vortex.util

import androidx.compose.runtime.Composable

interface ConfigurationChecker {
    fun isChangingConfigurations(): Boolean
}

@Composable
expect fun rememberConfigurationChecker(): ConfigurationChecker
