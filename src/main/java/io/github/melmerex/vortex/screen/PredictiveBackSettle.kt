/*
 * Animates a cancelled back gesture from its current fraction down to zero and hands each frame's
 * value to predictiveBackSnap, which seeks and, at zero, resets the transition.
 */
package io.github.melmerex.vortex.screen

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.SeekableTransitionState
import androidx.compose.animation.core.animate
import androidx.compose.runtime.MutableState
import io.github.melmerex.vortex.navigator.Navigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

@OptIn(ExperimentalAnimationApi::class)
internal suspend fun CoroutineScope.predictiveBackSettle(
    transitionState: SeekableTransitionState<Screen>,
    defaultPredictiveBackTransition: ScreenTransitionPredictiveBack,
    navigator: Navigator,
    isInPredictiveBack: MutableState<Boolean>,
    transitionGeneration: MutableState<Int>,
) {
    // One lock serves each settle and is shared by every frame, so their seeks never run at the
    // same time.
    val mutex = Mutex()

    animate(
        initialValue = transitionState.fraction,
        targetValue = 0f,
        animationSpec = defaultPredictiveBackTransition.cancelAnimationSpec,
    ) { value, _ ->
        launch {
            // The animate callback cannot suspend, so each frame launches a coroutine to call the
            // suspending snap.
            predictiveBackSnap(
                mutex = mutex,
                transitionState = transitionState,
                value = value,
                navigator = navigator,
                isInPredictiveBack = isInPredictiveBack,
                transitionGeneration = transitionGeneration,
            )
        }
    }
}
