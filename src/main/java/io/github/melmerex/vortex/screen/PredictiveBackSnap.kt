/*
 * Applies one frame of a cancelled back animation under the given lock and finishes the gesture
 * once a frame reaches zero.
 */
package io.github.melmerex.vortex.screen

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.SeekableTransitionState
import androidx.compose.runtime.MutableState
import io.github.melmerex.vortex.navigator.Navigator
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@OptIn(ExperimentalAnimationApi::class)
internal suspend fun predictiveBackSnap(
    mutex: Mutex,
    transitionState: SeekableTransitionState<Screen>,
    value: Float,
    navigator: Navigator,
    isInPredictiveBack: MutableState<Boolean>,
    transitionGeneration: MutableState<Int>,
) = mutex.withLock {
    transitionState.seekTo(value)
    if (value == 0f) {
        // Clears the flag and snaps to the navigator's current screen, since no pop happened, then
        // counts another finished settle.
        isInPredictiveBack.value = false
        transitionState.snapTo(navigator.current)
        transitionGeneration.value++
    }
}
