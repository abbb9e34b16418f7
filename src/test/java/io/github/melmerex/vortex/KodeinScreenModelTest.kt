package io.github.melmerex.vortex

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableIntStateOf
import io.github.melmerex.vortex.kodein.kodeinScreenModel
import io.github.melmerex.vortex.model.ScreenModel
import io.github.melmerex.vortex.model.ScreenModelStore
import io.github.melmerex.vortex.navigator.localScreenStateKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bindFactory
import org.kodein.di.bindProvider
import org.kodein.di.compose.withDI
import org.robolectric.RobolectricTestRunner

class Model(val arg: String = "") : ScreenModel

@RunWith(RobolectricTestRunner::class)
class KodeinScreenModelTest {
    @Test
    fun screenScopedModelsAreKeptPerScreenTypeAndTag() {
        val di = DI {
            bindProvider { Model() }
            bindProvider(tag = "other") { Model() }
            bindFactory(tag = "arg") { arg: String -> Model(arg) }
        }
        val recompose = mutableIntStateOf(0)
        val seen = mutableListOf<List<Model>>()
        val host = Host()
        host.setContent {
            withDI(di) {
                CompositionLocalProvider(localScreenStateKey provides "s1") {
                    recompose.intValue
                    seen += listOf(kodeinScreenModel<Model>(), kodeinScreenModel<Model>("other"), kodeinScreenModel<String, Model>("arg", "x"))
                }
            }
        }
        recompose.intValue++
        host.frame()

        assertEquals(2, seen.size)
        assertEquals(seen[0], seen[1])
        val (plain, other, withArg) = seen[1]
        assertNotSame(plain, other)
        assertEquals("x", withArg.arg)
        assertSame(plain, ScreenModelStore.screenModels["s1:${Model::class.java.name}:default"])
        assertEquals("s1:${Model::class.java.name}:arg", ScreenModelStore.lastScreenModelKey.value)
    }
}
