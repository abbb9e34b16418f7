/*
 * Reacts to the end of a predictive back gesture according to how the gesture flow finished, and
 * does nothing unless a gesture had already started seeking.
 */
package io.github.melmerex.vortex.screen

import androidx.compose.animation.core.SeekableTransitionState
import androidx.compose.runtime.MutableState
import io.github.melmerex.vortex.navigator.Navigator
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun predictiveBackCatch(
    cause: Throwable?,
    coroutineScope: CoroutineScope,
    navigator: Navigator,
    transitionState: SeekableTransitionState<Screen>,
    defaultPredictiveBackTransition: ScreenTransitionPredictiveBack,
    isInPredictiveBack: MutableState<Boolean>,
    transitionGeneration: MutableState<Int>,
) {
    if (!isInPredictiveBack.value) {
        return
    }

    // A normal finish commits the back navigation by popping the navigator and clearing the flag.
    if (cause == null) {
        navigator.pop()
        isInPredictiveBack.value = false

    } else if (cause is CancellationException) {
        // A cancelled gesture animates back to the current screen, launched in the given scope
        // rather than suspended here.
        coroutineScope.launch {
            predictiveBackSettle(
                transitionState = transitionState,
                defaultPredictiveBackTransition = defaultPredictiveBackTransition,
                navigator = navigator,
                isInPredictiveBack = isInPredictiveBack,
                transitionGeneration = transitionGeneration,
            )
        }
    } else {
        // Any other failure only clears the flag and leaves the transition where it stopped.
        isInPredictiveBack.value = false
    }

}
