/*
 * Shows each entry of extraList, an option name and an amount joined by a hyphen, as a row with
 * the option's icon, capitalised name and the amount on a button. The name's position in
 * opNameList picks the icon from optionList, so both arrays must keep the same order.
 */
package com.rk.yantra.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.rk.yantra.R

class ViewAdapter(var extraList: List<String>)
    : RecyclerView.Adapter<ViewAdapter.ResultHolder>() {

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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultHolder {
        return ResultHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_option, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ResultHolder, position: Int) {
        // Entries have the form "<option>-<amount>"
        val parts = extraList[position].split("-")

        // For "love-50", split gives ["love", "50"], so the button shows 50 and the title "Love".
        holder.button.text = parts[1]
        holder.title.text = parts[0]
            .substring(0, 1).uppercase() + parts[0].substring(1)
        // The lookup is case-sensitive, so the name must be lower case to find its icon; "love"
        // gives index 5, the sixth drawable.
        holder.icon.setImageResource(optionList[opNameList.indexOf(parts[0])])
    }

    override fun getItemCount(): Int {
        return extraList.size
    }

    inner class ResultHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val title: TextView = view.findViewById(R.id.title)
        val button: AppCompatButton = view.findViewById(R.id.coin)
    }
}
