/*
 * Keeps a stack of screens in a snapshot list and shows its top screen. pop and dispose clear the
 * models filed under the keys of the screens or the navigator that go away. The Navigator
 * composable remembers one stack, provides it through localNavigator, sends system back to pop,
 * and disposes the stack when it leaves composition. CurrentScreen composes the top screen under
 * its key, so each screen keeps its own remembered state and models.
 */
package io.github.melmerex.vortex.navigator

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import io.github.melmerex.vortex.model.ScreenModelStore
import io.github.melmerex.vortex.screen.Screen
import io.github.melmerex.vortex.screen.screenContent
import io.github.melmerex.vortex.util.BackHandler
import io.github.melmerex.vortex.util.rememberConfigurationChecker
import java.util.UUID

// The key of the screen being shown, null outside a screen
val localScreenStateKey = compositionLocalOf<String?> { null }

// The navigator of the screens being shown, null outside a navigator
val localNavigator = compositionLocalOf<Navigator?> { null }

// A stack of screens; composables that read it recompose when it changes
class Navigator(screens: List<Screen>) {
    /**
     * Holder key for models shared by all of this navigator's screens. Because it is random, two
     * navigators never look up each other's shared models.
     */
    val key: String = UUID.randomUUID().toString()
    internal val items = mutableStateListOf<Screen>().apply { addAll(screens) }

    /**
     * last() throws on an empty list. pop never leaves the list empty, but a navigator built from
     * an empty list throws as soon as current is read.
     */
    val current: Screen get() = items.last()
    val canPop: Boolean get() = items.size > 1

    fun push(screen: Screen) {
        items.add(screen)
    }

    // The screen that leaves the stack takes its screen models with it
    fun pop() {
        // removeAt returns the screen it removed, so its key is the one cleared. With one screen
        // left, nothing changes.
        if (canPop) ScreenModelStore.remove(items.removeAt(items.lastIndex).key)
    }

    internal fun dispose() {
        // Clears every screen still on the stack first, then the models the screens shared under
        // the navigator's key.
        items.forEach { ScreenModelStore.remove(it.key) }
        ScreenModelStore.remove(key)
    }
}

// Shows a navigator started on screen through content; system back pops it while it can pop
@Composable
fun Navigator(screen: Screen, content: @Composable (Navigator) -> Unit = { CurrentScreen(it) }) {
    // The screen argument is read only on the first composition. Passing a different screen later
    // does not reset the stack.
    val navigator = remember { Navigator(listOf(screen)) }
    val configurationChecker = rememberConfigurationChecker()
    // The navigator never changes, so onDispose runs only when this composable leaves composition.
    DisposableEffect(navigator) {
        // Models outlive a configuration change, as the Activity comes back
        onDispose { if (!configurationChecker.isChangingConfigurations()) navigator.dispose() }
    }
    CompositionLocalProvider(localNavigator provides navigator) {
        // canPop reads the snapshot list, so the handler turns on and off as screens are pushed
        // and popped. At the root it is off, and back goes on to outer handlers.
        BackHandler(navigator.canPop) { navigator.pop() }
        content(navigator)
    }
}

@Composable
fun CurrentScreen(navigator: Navigator) {
    val screen = navigator.current
    // A new key starts a fresh group, so state remembered by one screen never carries over to the
    // next. Two screens with the same key would share that state.
    key(screen.key) {
        CompositionLocalProvider(localScreenStateKey provides screen.key) { screenContent(screen) }
    }
}
