/*
 * Shows the navigator's top screen through a seekable transition that a LaunchedEffect drives
 * toward navigator.current. While a back gesture runs, each event is handed to predictiveBackSeek
 * together with the screen below the top. When the gesture's flow ends, predictiveBackCatch gets
 * the end cause and the shared state, including the generation counter it can bump.
 * AnimatedContent composes each screen under its key with localScreenStateKey set, so during a
 * seek both screens stay composed and keep their own models.
 */
package io.github.melmerex.vortex.screen

import androidx.activity.compose.PredictiveBackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.SeekableTransitionState
import androidx.compose.animation.core.rememberTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import io.github.melmerex.vortex.navigator.Navigator
import io.github.melmerex.vortex.navigator.localScreenStateKey
import kotlinx.coroutines.flow.onCompletion

// Animates screen changes; the back gesture seeks toward the previous screen
@Composable
fun AnimatedScreen(
    navigator: Navigator,
    defaultPredictiveBackTransition: ScreenTransitionPredictiveBack = ScreenTransitionPredictiveBack(),
) {
    val coroutineScope = rememberCoroutineScope()
    // Created once with the first screen. Every later target comes from animateTo in the
    // LaunchedEffect.
    val transitionState = remember { SeekableTransitionState(navigator.current) }
    val isInPredictiveBack = remember { mutableStateOf(false) }
    val transitionGeneration = remember { mutableStateOf(0) }

    // A settled gesture bumps the generation, so the transition targets the current screen again
    LaunchedEffect(navigator.current, transitionGeneration.value) {
        // A new screen or generation cancels this animation and starts one toward the new target.
        transitionState.animateTo(navigator.current)
    }

    // The handler is enabled only while canPop, so the stack holds at least two screens and
    // lastIndex - 1 below names the screen a back gesture reveals.
    PredictiveBackHandler(navigator.canPop) { progress ->
        progress.onCompletion { cause ->
            // A back press without a gesture has nothing to finish: it pops at once
            if (cause == null && !isInPredictiveBack.value) navigator.pop()
            // The cause is null when the gesture is committed or back is pressed, and it is a
            // cancellation when the gesture is cancelled.
            predictiveBackCatch(cause, coroutineScope, navigator, transitionState, defaultPredictiveBackTransition, isInPredictiveBack, transitionGeneration)
        }.collect { backEvent ->
            predictiveBackSeek(backEvent, transitionState, navigator.items[navigator.items.lastIndex - 1], isInPredictiveBack)
        }
    }

    // Contents are matched by screen key, and transform is used for forward moves as well as back
    // moves.
    rememberTransition(transitionState).AnimatedContent(
        transitionSpec = defaultPredictiveBackTransition.transform,
        contentKey = { it.key },
    ) { screen ->
        CompositionLocalProvider(localScreenStateKey provides screen.key) { animatedScreenContent(this, screen) }
    }
}
