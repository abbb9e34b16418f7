/*
 * Reports whether the held Activity is mid configuration change; a null Activity reports false.
 */
package io.github.melmerex.vortex.util

import android.app.Activity
import androidx.compose.runtime.Stable

@Stable
internal class AndroidConfigurationChecker(
    private val activity: Activity?,
) : ConfigurationChecker {
    override fun isChangingConfigurations() = activity?.isChangingConfigurations ?: false
}
