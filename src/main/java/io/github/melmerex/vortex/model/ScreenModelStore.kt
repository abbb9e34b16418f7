/*
 * Holds every screen model in one process-wide map, and keeps the key that was last recorded in
 * Compose state so composables can read it. Navigators call remove when a screen or the whole
 * stack goes away.
 */
package io.github.melmerex.vortex.model

import androidx.compose.runtime.mutableStateOf
import io.github.melmerex.vortex.util.DesktopThreadSafeMap
import io.github.melmerex.vortex.util.ThreadSafeMap

object ScreenModelStore {
    val screenModels: ThreadSafeMap<String, ScreenModel> = DesktopThreadSafeMap()
    val lastScreenModelKey = mutableStateOf<String?>(null)

    // Drops the models stored under a screen or navigator key, "<holderKey>:<class>:<tag>"
    internal fun remove(holderKey: String) {
        // The trailing colon keeps holder "a" from also matching keys under holder "ab".
        screenModels.keys.removeAll { it.startsWith("$holderKey:") }
    }
}
