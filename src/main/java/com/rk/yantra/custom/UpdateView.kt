/*
 * Full-screen dialog that back and outside touches cannot close; its button opens
 * Constant.setting.link with ACTION_VIEW in whatever app handles that URI, and the dialog stays
 * open afterwards.
 */
package com.rk.yantra.custom

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.widget.AppCompatButton
import com.rk.yantra.R
import com.rk.yantra.service.Constant

class UpdateView(ctx: Context)
    : Dialog(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    init {
        setContentView(R.layout.view_update)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)
        findViewById<AppCompatButton>(R.id.btnUpdate).setOnClickListener {
            ctx.startActivity(
                Intent(Intent.ACTION_VIEW).setData(Uri.parse(Constant.setting.link))
            )
        }
    }
}
