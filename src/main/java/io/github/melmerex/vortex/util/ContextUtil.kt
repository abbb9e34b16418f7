package io.github.melmerex.vortex.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

// Unwraps context wrappers until an Activity is found
internal fun Context.getActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.getActivity()
    else -> null
}
