/*
 * Composes a Navigator under Robolectric, pushes Details, then sends system back. Each screen
 * prints once each time it enters composition.
 */
package io.github.melmerex.vortex

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import io.github.melmerex.vortex.kodein.kodeinScreenModel
import io.github.melmerex.vortex.model.ScreenModel
import io.github.melmerex.vortex.navigator.Navigator
import io.github.melmerex.vortex.screen.AnimatedScreen
import io.github.melmerex.vortex.screen.Screen
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bindProvider
import org.kodein.di.compose.withDI
import org.robolectric.RobolectricTestRunner

// The README's example: an app's two screens with a screen model from Kodein, under Robolectric
class NoteModel : ScreenModel

class NoteScreen(private val name: String) : Screen {
    @Composable
    override fun Content() {
        // Filed under this screen's key, so Home and Details each get their own NoteModel.
        val model = kodeinScreenModel<NoteModel>()
        // The effect runs every time the screen enters composition, so Home prints again after
        // back.
        LaunchedEffect(Unit) { println("$name shows, with $model") }
    }
}

@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val host = Host()
        lateinit var navigator: Navigator
        // The navigator is captured from the content lambda so the test can push onto it from
        // outside composition.
        host.setContent { withDI(DI { bindProvider { NoteModel() } }) { Navigator(NoteScreen("Home")) { navigator = it; AnimatedScreen(it) } } }
        println("Push Details")
        navigator.push(NoteScreen("Details"))
        // Forty frames of 16 ms make 640 ms, which outlasts the default 300 ms fade.
        host.frame(40)
        println("System back")
        // Goes through the dispatcher as the system would. With no gesture started, AnimatedScreen
        // pops at once.
        host.onBackPressedDispatcher.onBackPressed()
        host.frame(40)
    }
}
