/*
 * Transparent full-screen maintenance dialog that the user cannot cancel; nothing in it dismisses
 * it.
 */
package com.rk.yantra.custom

import android.app.Dialog
import android.content.Context
import com.rk.yantra.R

class WorkingView(ctx: Context)
    : Dialog(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    init {
        setContentView(R.layout.view_maintain)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)
    }
}
