package io.github.melmerex.vortex.screen

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith

// transform animates screen changes; cancelAnimationSpec takes a cancelled back gesture back
class ScreenTransitionPredictiveBack(
    val transform: AnimatedContentTransitionScope<Screen>.() -> ContentTransform = { fadeIn() togetherWith fadeOut() },
    val cancelAnimationSpec: AnimationSpec<Float> = tween(),
)
