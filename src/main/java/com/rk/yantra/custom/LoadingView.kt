/*
 * Transparent full-screen loading dialog that the user cannot cancel, so callers must dismiss it
 * themselves.
 */
package com.rk.yantra.custom

import android.app.Dialog
import android.content.Context
import com.rk.yantra.R

class LoadingView(ctx: Context): Dialog(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    init {
        setContentView(R.layout.view_loading)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)
    }
}
