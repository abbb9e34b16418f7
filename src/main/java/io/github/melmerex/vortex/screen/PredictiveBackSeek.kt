/*
 * Drives the screen transition by the gesture's progress toward the previous screen: for example,
 * a progress of 0.3 seeks 0.3 of the way there.
 */
package io.github.melmerex.vortex.screen

import androidx.activity.BackEventCompat
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.SeekableTransitionState
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalAnimationApi::class)
internal suspend fun predictiveBackSeek(
    backEvent: BackEventCompat,
    transitionState: SeekableTransitionState<Screen>,
    prevScreen: Screen,
    isInPredictiveBack: MutableState<Boolean>,
) {
    // Ignore back events while another transition is still running
    if (!isInPredictiveBack.value && transitionState.fraction > 0f) {
        return
    }
    // The flag is set before seeking, so later events of the same gesture pass the guard even once
    // the fraction is above zero.
    isInPredictiveBack.value = true
    transitionState.seekTo(backEvent.progress, prevScreen)
}
