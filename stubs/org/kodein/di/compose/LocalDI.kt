// Stand-in for Kodein's Compose part, which is not served for the JVM or Android: the app hands
// its DI to a composition with withDI, and localDI() returns it there.
package org.kodein.di.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import org.kodein.di.DI

private val LocalDI = compositionLocalOf<DI> { error("No DI in this composition: wrap it in withDI(di)") }

@Composable
fun localDI(): DI = LocalDI.current

@Composable
fun withDI(di: DI, content: @Composable () -> Unit) = CompositionLocalProvider(LocalDI provides di, content = content)
