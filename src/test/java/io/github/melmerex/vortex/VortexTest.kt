/*
 * Checks, under Robolectric, that screen models are kept per key, class and tag, that push, pop
 * and system back change both what is composed and what is stored, that leaving a navigator drops
 * its models unless configuration is changing, and that a predictive back gesture seeks, then
 * settles or pops. Each test gets new screens a and b and a new Host. ScreenModelStore is one
 * global object, though, so models stay filed under the fixed keys "a" and "b" until a pop or
 * dispose removes them.
 */
package io.github.melmerex.vortex

import android.content.ContextWrapper
import androidx.activity.BackEventCompat
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableIntStateOf
import io.github.melmerex.vortex.kodein.kodeinScreenModel
import io.github.melmerex.vortex.model.ScreenModelStore
import io.github.melmerex.vortex.navigator.Navigator
import io.github.melmerex.vortex.navigator.localScreenStateKey
import io.github.melmerex.vortex.screen.AnimatedScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bindFactory
import org.kodein.di.bindProvider
import org.kodein.di.compose.withDI
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VortexTest {
    /**
     * These fixed keys make the store keys start with "a:" and "b:".
     */
    private val a = TestScreen("a")
    private val b = TestScreen("b")
    private val host = Host()

    @Test
    fun screenModelsAreKeptPerScreenTypeAndTag() {
        val di = DI {
            bindProvider { Model() }
            bindProvider(tag = "other") { Model() }
            bindFactory(tag = "arg") { arg: String -> Model(arg) }
        }
        // Bumping this value forces a second run of the block, to show the lookups give the same
        // models back.
        val recompose = mutableIntStateOf(0)
        val seen = mutableListOf<List<Model>>()
        host.setContent {
            withDI(di) {
                // Sets a screen key without a navigator, so every store key starts with "s1:".
                CompositionLocalProvider(localScreenStateKey provides "s1") {
                    recompose.intValue
                    // Asks for the default binding, the "other" tag, and the "arg" factory with
                    // "x".
                    seen += listOf(kodeinScreenModel<Model>(), kodeinScreenModel<Model>("other"), kodeinScreenModel<String, Model>("arg", "x"))
                }
            }
        }
        recompose.intValue++
        host.frame()

        assertEquals(2, seen.size)
        // Model has no equals, so the lists are equal only if each position holds the same
        // instance both times.
        assertEquals(seen[0], seen[1])
        val (plain, other, withArg) = seen[1]
        assertNotSame(plain, other)
        assertEquals("x", withArg.arg)
        // With no tag, the key uses "default": "s1:<Model's Java name>:default".
        assertSame(plain, ScreenModelStore.screenModels["s1:${Model::class.java.name}:default"])
        // The factory lookup ran last, so its key is the one recorded.
        assertEquals("s1:${Model::class.java.name}:arg", ScreenModelStore.lastScreenModelKey.value)
    }

    @Test
    fun pushPopAndSystemBack() {
        host.setContent { withDI(testDI) { Navigator(a) } }
        a.navigator!!.push(b)
        host.frame()
        // Without AnimatedScreen, CurrentScreen swaps at once, so a has left composition after one
        // frame.
        assertEquals(listOf(false, true, "b"), listOf(a.shown, b.shown, b.stateKey))
        // Both screens see the same navigator model, since it is filed under the navigator's key.
        assertSame(a.models[1], b.models[1])

        host.onBackPressedDispatcher.onBackPressed()
        host.frame()
        assertEquals(listOf(true, false, "a"), listOf(a.shown, b.shown, a.stateKey))
        // Popping b dropped its own screen model from the store.
        assertFalse(ScreenModelStore.screenModels.containsValue(b.models[0]))

        // At the root the navigator's handler is off, so back passes on
        assertFalse(host.onBackPressedDispatcher.hasEnabledCallbacks())
    }

    @Test
    fun leavingNavigatorKeepsModelsOnlyWhileActivityChangesConfigurations() {
        val changing = Robolectric.buildActivity(ChangingActivity::class.java).setup().get()
        // A wrapper around ChangingActivity is expected to keep the models, and the application
        // context to drop them.
        for ((context, kept) in listOf(ContextWrapper(changing) to true, RuntimeEnvironment.getApplication() to false)) {
            val host = Host(context)
            host.setContent { withDI(testDI) { Navigator(a) } }
            // Disposing runs the navigator's onDispose, where the configuration check decides
            // whether models go.
            host.dispose()
            assertEquals(kept, ScreenModelStore.screenModels.values.containsAll(a.models))
        }
    }

    @Test
    fun predictiveBackSeeksThenSettlesWhenCancelledAndPopsWhenCommittedOrPressed() {
        val dispatcher = host.onBackPressedDispatcher
        host.setContent { withDI(testDI) { Navigator(a) { AnimatedScreen(it) } } }
        val navigator = a.navigator!!
        // A back press without a gesture pops too
        navigator.push(b)
        host.frame()
        dispatcher.onBackPressed()
        // Checked with no frame in between, so the pop happens inside onBackPressed itself.
        assertSame(a, navigator.current)
        navigator.push(b)
        // Forty frames let the transition settle, so a leaves composition.
        host.frame(40)
        assertEquals(listOf(false, true), listOf(a.shown, b.shown))

        fun seek() {
            // Starting a gesture and moving it halfway keeps both screens composed while the stack
            // itself is unchanged.
            dispatcher.dispatchOnBackStarted(BackEventCompat(0f, 0f, 0f, BackEventCompat.EDGE_LEFT))
            dispatcher.dispatchOnBackProgressed(BackEventCompat(0f, 0f, 0.5f, BackEventCompat.EDGE_LEFT))
            host.frame(2)
            assertEquals(listOf(true, true, b), listOf(a.shown, b.shown, navigator.current))
        }
        seek()
        // Cancelling settles back on b, and after the frames a leaves composition again.
        dispatcher.dispatchOnBackCancelled()
        host.frame(40)
        assertEquals(listOf(false, true, b), listOf(a.shown, b.shown, navigator.current))

        seek()
        // A press during a started gesture commits it, so b is popped and leaves composition.
        dispatcher.onBackPressed()
        host.frame(40)
        assertEquals(listOf(true, false, a), listOf(a.shown, b.shown, navigator.current))
    }
}
