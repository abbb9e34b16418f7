package io.github.melmerex.vortex

import android.app.Activity
import android.content.Context
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.runtime.AbstractApplier
import androidx.compose.runtime.BroadcastFrameClock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composition
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.AndroidViewConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.robolectric.Robolectric

/**
 * Does a ComposeView's part for tests and the example: a composition over a no-op applier, whose
 * frames and effects run on the caller's thread when [frame] is called.
 */
class Host(
    val context: Context = Robolectric.buildActivity(Activity::class.java).setup().get(),
) : OnBackPressedDispatcherOwner {
    override val lifecycle = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
    override val onBackPressedDispatcher = OnBackPressedDispatcher()
    private val clock = BroadcastFrameClock()
    private val recomposer = Recomposer(clock + Dispatchers.Unconfined)
    private val composition = Composition(object : AbstractApplier<Unit>(Unit) {
        override fun insertTopDown(index: Int, instance: Unit) {}
        override fun insertBottomUp(index: Int, instance: Unit) {}
        override fun remove(index: Int, count: Int) {}
        override fun move(from: Int, to: Int, count: Int) {}
        override fun onClear() {}
    }, recomposer)
    private var nanos = 0L

    init {
        CoroutineScope(clock + Dispatchers.Unconfined).launch { recomposer.runRecomposeAndApplyChanges() }
    }

    fun setContent(content: @Composable () -> Unit) {
        composition.setContent {
            CompositionLocalProvider(
                LocalContext provides context,
                LocalOnBackPressedDispatcherOwner provides this,
                LocalLifecycleOwner provides this,
                LocalDensity provides Density(1f),
                LocalLayoutDirection provides LayoutDirection.Ltr,
                LocalViewConfiguration provides AndroidViewConfiguration(android.view.ViewConfiguration.get(context)),
                content = content,
            )
        }
        frame()
    }

    // Applies state changes and sends one frame, 16 ms after the last, as many times as asked
    fun frame(count: Int = 1) = repeat(count) {
        Snapshot.sendApplyNotifications()
        nanos += 16_000_000
        clock.sendFrame(nanos)
    }

    fun dispose() = composition.dispose()
}
