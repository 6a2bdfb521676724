/*
 * Full-screen dialog announcing a round's outcome: the winning option's icon and capitalised name,
 * picked by index from two parallel ten-entry arrays, and a message chosen from winner. It closes
 * on an outside touch, or by itself after 2.5 seconds if still showing.
 */
package com.rk.yantra.custom

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.rk.yantra.R

class ResultView(ctx: Context, index: Int, winner: Boolean?)
    : Dialog(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    private val optionList = intArrayOf(
        R.drawable.prod_1,
        R.drawable.prod_2,
        R.drawable.prod_3,
        R.drawable.prod_4,
        R.drawable.prod_5,
        R.drawable.prod_6,
        R.drawable.prod_7,
        R.drawable.prod_8,
        R.drawable.prod_9,
        R.drawable.prod_10
    )
    private val opNameList = arrayOf(
        "shree",
        "vashikaran",
        "sudarshan",
        "vastu",
        "planet",
        "love",
        "tara",
        "grah",
        "matsya",
        "meditation",
    )

    init {
        setContentView(R.layout.view_result)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(true)

        // index must be 0 to 9; the icon is set as the view's background, not as an image.
        findViewById<View>(R.id.icon).setBackgroundResource(optionList[index])
        findViewById<TextView>(R.id.name).text = opNameList[index]
            .substring(0, 1).uppercase() + opNameList[index].substring(1)
        // winner has three cases: null when the user did not take part, true for a win and false
        // for a loss.
        findViewById<TextView>(R.id.result).text =
            if (winner == null) {
                "You are not participate in this round, grab the next..."
            } else {
                if (winner) {
                    "Wow..!\nYou are winner \uD83E\uDD11"
                } else {
                    "Oops..!\nBetter luck next time \uD83D\uDE14"
                }
            }

        // Close the dialog automatically after a short delay
        Handler(Looper.myLooper()!!).postDelayed({
            // The check skips dismiss when an outside touch has already closed the dialog.
            if (isShowing) {
                dismiss()
            }
        }, 2500)
    }
}
