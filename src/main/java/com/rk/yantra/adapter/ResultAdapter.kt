/*
 * Lists Game rounds in a RecyclerView, one row per round with its date, draw time and winning
 * option shown as an icon and a capitalised name. The option's position indexes two parallel
 * ten-entry arrays, so the drawable and the name at index i must describe the same option.
 * addResult puts a new round first and redraws every row, and with type 0 only the first five
 * rows, the newest rounds, are listed.
 */
package com.rk.yantra.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rk.yantra.R
import com.rk.yantra.model.Game

class ResultAdapter(var resultList: MutableList<Game>, val type: Int)
    : RecyclerView.Adapter<ResultAdapter.ResultHolder>() {

    /**
     * Icons for the ten options, in the same order as opNameList and as the fields read in
     * onBindViewHolder.
     */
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
            LayoutInflater.from(parent.context).inflate(R.layout.item_result, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ResultHolder, position: Int) {
        holder.date.text = resultList[position].date + "\n" + resultList[position].drawTime

        // Without a declared winner, the option with the smallest value is shown
        val index = if (resultList[position].winner == "") {
            // indexOf returns the first position holding the minimum, so shree=5, vashikaran=2,
            // sudarshan=2 and the rest above 2 give index 1 (vashikaran); each field must parse as
            // an integer for toInt.
            listOf(
                resultList[position].shree.toInt(),
                resultList[position].vashikaran.toInt(),
                resultList[position].sudarshan.toInt(),
                resultList[position].vastu.toInt(),
                resultList[position].planet.toInt(),
                resultList[position].love.toInt(),
                resultList[position].tara.toInt(),
                resultList[position].grah.toInt(),
                resultList[position].matsya.toInt(),
                resultList[position].meditation.toInt(),
            ).indexOf(
                listOf(
                    resultList[position].shree.toInt(),
                    resultList[position].vashikaran.toInt(),
                    resultList[position].sudarshan.toInt(),
                    resultList[position].vastu.toInt(),
                    resultList[position].planet.toInt(),
                    resultList[position].love.toInt(),
                    resultList[position].tara.toInt(),
                    resultList[position].grah.toInt(),
                    resultList[position].matsya.toInt(),
                    resultList[position].meditation.toInt()
                ).min()
            )
        } else {
            // The winner is lowered before the lookup, so "Tara" matches "tara" and gives index 6.
            opNameList.asList().indexOf(resultList[position].winner.lowercase())
        }

        holder.title.text = opNameList[index]
            .substring(0, 1).uppercase() + opNameList[index].substring(1)
        holder.icon.setImageResource(optionList[index])
    }

    override fun getItemCount(): Int {
        // With type 0 a list of 12 shows 5 rows and a list of 3 shows 3; any other type shows
        // every round.
        return if (type == 0) minOf(5, resultList.size) else resultList.size
    }

    inner class ResultHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val title: TextView = view.findViewById(R.id.title)
        val date: TextView = view.findViewById(R.id.date)
    }

    /**
     * Builds a new list with the new round at position 0 followed by the previous rounds, leaving
     * the old list unchanged; every position shifts by one, so all rows are redrawn.
     */
    fun addResult(result: Game) {
        val previous = resultList
        resultList = mutableListOf()

        resultList.add(result)
        resultList.addAll(previous)

        notifyDataSetChanged()
    }
}
