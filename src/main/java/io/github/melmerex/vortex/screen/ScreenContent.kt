package io.github.melmerex.vortex.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

// Shows a screen's content inside an animated transition scope
internal val animatedScreenContent: @Composable AnimatedVisibilityScope.(Screen) -> Unit =
    { screen: Screen ->
        screen.Content()
    }

// Shows a screen's content directly
internal val screenContent: @Composable (Screen) -> Unit =
    { screen: Screen ->
        screen.Content()
    }
