package io.github.melmerex.vortex.kodein

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import io.github.melmerex.vortex.model.ScreenModel
import io.github.melmerex.vortex.model.ScreenModelStore
import io.github.melmerex.vortex.navigator.Navigator
import io.github.melmerex.vortex.navigator.localScreenStateKey
import io.github.melmerex.vortex.util.multiplatformName
import org.kodein.di.DI
import org.kodein.di.compose.localDI
import org.kodein.di.direct
import org.kodein.di.provider

/**
 * Returns an instance of [T] from the DI container.
 *
 * The instance is remembered in the [ScreenModelStore] under a key built from the current screen,
 * the type of [T] and [tag]. Can only be called if the dependency is bound to [T] in the
 * [DI] container.
 */
@Composable
inline fun <reified T : ScreenModel> kodeinScreenModel(tag: Any? = null): T {
    val di = localDI()
    // The tag goes to DI unchanged and into the key in its string form.
    val tagString = tag?.toString()

    // Outside of a screen scope this message itself is used as the holder key
    val screenStateKey = localScreenStateKey.current ?: "rememberScreenModel called outside of a screen scope"

    val screenModelClassName = T::class.multiplatformName

    // For example, screen key "s1", class "MyModel" and no tag give "s1:MyModel:default". Calls
    // with the same screen, type and tag share one instance.
    val screenModelKey = "$screenStateKey:$screenModelClassName:${tagString ?: "default"}"

    // remember re-runs only when the key changes. getOrPut stores a new instance, so the DI
    // provider is called only when the key has no entry.
    return remember(screenModelKey) {
        // Set before the lookup, so it is updated even when an existing instance is reused.
        ScreenModelStore.lastScreenModelKey.value = screenModelKey
        ScreenModelStore.screenModels.getOrPut(screenModelKey) {
            di.direct.provider<T>(tag)()
        } as T
    }
}

/**
 * Returns an instance of [T] from the DI container.
 *
 * The instance is remembered in the [ScreenModelStore] under a key built from the current screen,
 * the type of [T] and [tag]. Can only be called if the dependency is bound to [T] in the
 * [DI] container with [arg] [A] as parameter.
 */
@Composable
inline fun <reified A : Any, reified T : ScreenModel> kodeinScreenModel(tag: Any? = null, arg: A): T {
    val di = localDI()
    val tagString = tag?.toString()

    // Outside of a screen scope this message itself is used as the holder key
    val screenStateKey = localScreenStateKey.current ?: "rememberScreenModel called outside of a screen scope"

    val screenModelClassName = T::class.multiplatformName

    val screenModelKey = "$screenStateKey:$screenModelClassName:${tagString ?: "default"}"

    return remember(screenModelKey) {
        ScreenModelStore.lastScreenModelKey.value = screenModelKey
        ScreenModelStore.screenModels.getOrPut(screenModelKey) {
            // arg reaches the provider only when nothing is stored under the key yet. The key
            // holds no arg, so a later call with a different arg returns the instance built from
            // the first one.
            di.direct.provider<A, T>(tag, arg)()
        } as T
    }
}


/**
 * Returns an instance of [T] from the DI container based on this navigator.
 *
 * The instance is remembered in the [ScreenModelStore] under a key built from this navigator,
 * the type of [T] and [tag]. Can only be called if the dependency is bound to [T] in the
 * [DI] container.
 */
@Composable
inline fun <reified T : ScreenModel> Navigator.kodeinNavigatorScreenModel(tag: Any? = null): T {
    val di = localDI()
    val holderKey = this.key

    val tagString = tag?.toString()
    val screenModelClassName = T::class.multiplatformName

    // Built from the navigator key instead of a screen key, so every screen under this navigator
    // shares one instance per type and tag.
    val screenModelKey = "$holderKey:$screenModelClassName:${tagString ?: "default"}"

    return remember(screenModelKey) {
        ScreenModelStore.lastScreenModelKey.value = screenModelKey
        ScreenModelStore.screenModels.getOrPut(screenModelKey) {
            di.direct.provider<T>(tag)()
        } as T
    }
}

/**
 * Returns an instance of [T] from the DI container based on this navigator.
 *
 * The instance is remembered in the [ScreenModelStore] under a key built from this navigator,
 * the type of [T] and [tag]. Can only be called if the dependency is bound to [T] in the
 * [DI] container with [arg] [A] as parameter.
 */
@Composable
inline fun <reified A : Any, reified T : ScreenModel> Navigator.kodeinNavigatorScreenModel(tag: Any? = null, arg: A): T {
    val di = localDI()
    val holderKey = this.key

    val tagString = tag?.toString()
    val screenModelClassName = T::class.multiplatformName

    val screenModelKey = "$holderKey:$screenModelClassName:${tagString ?: "default"}"

    return remember(screenModelKey) {
        ScreenModelStore.lastScreenModelKey.value = screenModelKey
        ScreenModelStore.screenModels.getOrPut(screenModelKey) {
            // As in the screen variant, arg is used only when the instance is first created for
            // this key.
            di.direct.provider<A, T>(tag, arg)()
        } as T
    }
}
