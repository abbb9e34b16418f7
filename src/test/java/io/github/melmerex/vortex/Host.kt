/*
 * Runs a real composition with no views, where frames and recomposition happen only when the test
 * calls frame(). Host is the lifecycle and back-dispatcher owner that back handlers attach to. The
 * recomposer runs on the frame clock with the Unconfined dispatcher, so work for a frame finishes
 * on the test thread. The rest of the file is test support: a DI that builds a new Model per
 * request, an Activity that reports a configuration change, and a screen that records what it sees
 * while composed.
 */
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
import androidx.compose.runtime.DisposableEffect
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
import io.github.melmerex.vortex.kodein.kodeinNavigatorScreenModel
import io.github.melmerex.vortex.kodein.kodeinScreenModel
import io.github.melmerex.vortex.model.ScreenModel
import io.github.melmerex.vortex.navigator.Navigator
import io.github.melmerex.vortex.navigator.localNavigator
import io.github.melmerex.vortex.navigator.localScreenStateKey
import io.github.melmerex.vortex.screen.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.kodein.di.DI
import org.kodein.di.bindProvider
import org.robolectric.Robolectric

// Does a ComposeView's part: a composition whose frames and effects run when frame() is called
class Host(
    val context: Context = Robolectric.buildActivity(Activity::class.java).setup().get(),
) : OnBackPressedDispatcherOwner {
    /**
     * createUnsafe skips the main-thread check. RESUMED is needed because the dispatcher only
     * enables a lifecycle-bound callback once its owner is started.
     */
    override val lifecycle = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
    /**
     * Built without a fallback, so back with no enabled callback does nothing. Tests read
     * hasEnabledCallbacks to see whether a navigator's handler is on.
     */
    override val onBackPressedDispatcher = OnBackPressedDispatcher()
    /**
     * Frames arrive only when frame() sends them, so animation time is fully under the test's
     * control.
     */
    private val clock = BroadcastFrameClock()
    /**
     * Unconfined resumes the recomposer inside sendFrame, so recomposition and effects finish
     * before frame() returns.
     */
    private val recomposer = Recomposer(clock + Dispatchers.Unconfined)
    /**
     * Discards every node the content emits, since the tests check only state, effects and models.
     */
    private val composition = Composition(object : AbstractApplier<Any>(Unit) {
        override fun insertTopDown(index: Int, instance: Any) {}
        override fun insertBottomUp(index: Int, instance: Any) {}
        override fun remove(index: Int, count: Int) {}
        override fun move(from: Int, to: Int, count: Int) {}
        override fun onClear() {}
    }, recomposer)
    /**
     * Frame time in nanoseconds, growing by 16 ms per frame.
     */
    private var nanos = 0L

    init {
        // Unconfined runs the loop up to its first suspension right here, so the recomposer is
        // waiting before setContent.
        CoroutineScope(clock + Dispatchers.Unconfined).launch { recomposer.runRecomposeAndApplyChanges() }
    }

    fun setContent(content: @Composable () -> Unit) {
        // Provides the locals a ComposeView would give. Back handlers find this dispatcher and
        // lifecycle through them, and animated content reads density, direction and view
        // configuration.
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
        // One frame composes the content, so setContent returns with the first screen shown.
        frame()
    }

    // Frames 16 ms apart
    fun frame(count: Int = 1) = repeat(count) {
        // Makes state written outside composition, such as a push from the test, visible to the
        // recomposer before the frame.
        Snapshot.sendApplyNotifications()
        // For example, frame(40) advances time by 640 ms.
        nanos += 16_000_000
        clock.sendFrame(nanos)
    }

    /**
     * Runs the content's onDispose blocks, which is where a navigator decides whether to clear its
     * models.
     */
    fun dispose() = composition.dispose()
}

/**
 * bindProvider builds a new Model on every request, so two lookups give the same instance only
 * when the store kept it.
 */
val testDI = DI { bindProvider { Model() } }

/**
 * Only the factory binding in VortexTest sets arg.
 */
class Model(val arg: String = "") : ScreenModel

class ChangingActivity : Activity() {
    /**
     * Reports a change on every call. The configuration test expects a navigator composed under
     * this Activity to keep its models.
     */
    override fun isChangingConfigurations() = true
}

// Notes, while composed, the screen key and navigator it sees and its screen and navigator models
class TestScreen(override val key: String) : Screen {
    /**
     * Set by the DisposableEffect below and cleared when the screen leaves composition.
     */
    var shown = false
    var stateKey: String? = null
    var navigator: Navigator? = null
    var models = listOf<Model>()

    @Composable
    override fun Content() {
        // These fields are refreshed on every composition of the screen.
        stateKey = localScreenStateKey.current
        navigator = localNavigator.current
        // The first model is filed under this screen's key and the second under the navigator's
        // key. The !! throws if the screen is composed outside a Navigator.
        models = listOf(kodeinScreenModel(), navigator!!.kodeinNavigatorScreenModel())
        DisposableEffect(Unit) {
            shown = true
            onDispose { shown = false }
        }
    }
}
