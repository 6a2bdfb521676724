/*
 * Drives the game screen against the stub server through Host, in a landscape 800 by 480 dp
 * configuration. Every test first calls signIn, which sets game. The helpers then tap coin and
 * option rows, bet, and wait for the shown balance to change. draw() runs the clock to the end of
 * the current five-minute slot and reads the result dialog, so later steps fall in the next slot,
 * with a new table.
 */
package com.rk.yantra

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.NetworkDispatcher
import com.rk.yantra.activity.HistoryActivity
import com.rk.yantra.activity.YantraActivity
import com.rk.yantra.adapter.ResultAdapter
import com.rk.yantra.custom.ResultView
import com.rk.yantra.model.Game
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class GameTest : Host() {
    private lateinit var game: YantraActivity

    /**
     * Saves this user's credentials, launches through the splash and waits until resultList has
     * rows, so no step runs before the first results have arrived.
     */
    private fun signIn(email: String = "asha", pass: String = "asha123") {
        game = launch(email, pass) as YantraActivity
        idleUntil { game.resultList.isNotEmpty() }
    }

    /** Volley's network worker threads now running in the app. */
    private fun volleyThreads() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher }

    private fun text(id: Int) = game.findViewById<TextView>(id).text.toString()

    /** The row's view, once the list has laid out its latest changes. */
    private fun row(list: RecyclerView, position: Int): View {
        // findViewHolderForAdapterPosition gives null for a row not yet laid out, and the !! would
        // then throw, so the looper runs until pending adapter changes and layout requests are
        // done.
        idleUntil { !list.hasPendingAdapterUpdates() && !list.isLayoutRequested }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun coin(position: Int) = row(game.findViewById(R.id.recyclerView), position).performClick()
    private fun option(position: Int) = row(game.optionView, position).performClick()

    /**
     * Waits until opBal shows the expected balance, so the stub has answered before the test goes
     * on; a wrong amount ends in idleUntil's timeout.
     */
    private fun bet(balance: String) {
        game.btnBet.performClick()
        idleUntil { text(R.id.opBal) == balance }
    }

    /** Runs the clock to 3 seconds before the current 5-minute slot ends, when the draw is asked for. */
    private fun draw(): String {
        // Clock text 09:03:10 AM gives minute 3 and second 10, so left is (4 - 3) * 60 + 57 - 10 =
        // 107 seconds. From 09:04:57 on, left is 0 or less, and adding 300 reaches the next slot's
        // mark instead.
        val (minute, second) = text(R.id.time).substringBefore(" ").split(":").drop(1).map { it.toInt() }
        val left = (4 - minute % 5) * 60 + 57 - second
        idleFor(if (left > 0) left.toLong() else left + 300L)
        idleUntil { ShadowDialog.getLatestDialog() is ResultView && ShadowDialog.getLatestDialog().isShowing }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.result).text.toString()
    }

    @Test
    fun stakeClearAndBet() {
        signIn()
        // Tapping coin 1 twice leaves no coin chosen, as the 0.0 ticket after the option tap
        // expects.
        coin(1)
        coin(1)
        option(0)
        assertEquals("0.0", text(R.id.ticket))
        // With coin 1 chosen, each option tap adds 2 tickets at 10 each, so two taps show 4.0
        // tickets, 40.0 and 4 on the option row.
        coin(1)
        option(0)
        option(0)
        assertEquals("4.0", text(R.id.ticket))
        assertEquals("40.0", text(R.id.amt))
        assertEquals("4", row(game.optionView, 0).findViewById<TextView>(R.id.coin).text.toString())
        assertEquals(View.VISIBLE, game.btnBet.visibility)

        game.findViewById<View>(R.id.btnClear).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { text(R.id.ticket) == "0.0" }
        assertEquals(View.GONE, game.btnBet.visibility)

        // Counts Volley's dispatcher threads so the last check shows that the bet leaves no extra
        // ones running. One tap with coin 1 stakes 20, taking 1000.0 to 980.0.
        val threads = volleyThreads()
        option(2)
        bet("980.0")
        assertEquals("Bet placed successfully", ShadowToast.getTextOfLatestToast())
        assertEquals("0.0", text(R.id.ticket))
        assertEquals(threads, volleyThreads())
    }

    @Test
    fun betNeedsBalance() {
        // This user has 50.0, less than one tap with coin 4 costs. The toast is read right after
        // the click with no idling, so Bet is refused before any request and the balance stays.
        signIn("vikram", "vikram123")
        coin(4)
        option(0)
        game.btnBet.performClick()
        assertEquals("Not enough balance", ShadowToast.getTextOfLatestToast())
        assertEquals("50.0", text(R.id.opBal))
    }

    @Test
    fun drawPaysTheWinnerAndTopsTheRecentResults() {
        signIn()
        // Coin 0 stakes 10 a tap: one tap on each of the ten options takes 1000.0 to 900.0, and
        // the winning draw brings it back to 1000.0.
        coin(0)
        (0 until 10).forEach { option(it) }
        bet("900.0")
        assertEquals("Wow..!\nYou are winner \uD83E\uDD11", draw())
        idleUntil { text(R.id.opBal) == "1000.0" }

        // The table is drawn: the server refuses a bet in its last seconds, and it costs nothing.
        option(3)
        game.btnBet.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Betting closed for this table" }
        assertEquals("1000.0", text(R.id.opBal))
        assertEquals(game.tableNo, (game.resultView.adapter as ResultAdapter).resultList[0].tableNo)
        assertEquals("Shree", row(game.resultView, 0).findViewById<TextView>(R.id.title).text.toString())

        // draw() stopped 3 seconds before the slot ended, so 3 more seconds open the next slot and
        // table. There the option 3 ticket left from the refused bet is accepted for 10.
        idleFor(3)
        bet("990.0")
        assertEquals("Oops..!\nBetter luck next time \uD83D\uDE14", draw())
        assertEquals("You are not participate in this round, grab the next...", draw())
        assertEquals("990.0", text(R.id.opBal))
    }

    @Test
    fun drawTopsTheRecentResultsThoughTheyFailedToLoad() {
        signIn()
        // Points the app at a loopback port the stub does not serve, only while a new game screen
        // starts, so its first load of results fails. The draw still reaches the stub and must be
        // listed alone.
        System.setProperty("yantra.server", "http://127.0.0.1:1/")
        game = open(YantraActivity::class.java)
        System.setProperty("yantra.server", server.url)
        assertEquals("You are not participate in this round, grab the next...", draw())
        idleUntil { game.resultView.adapter!!.itemCount == 1 }
    }

    @Test
    fun allResultsListEveryDrawWithItsOption() {
        signIn()
        game.findViewById<View>(R.id.btnAll).performClick()
        val list = next(game).findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { list.adapter != null }
        assertEquals(3, list.adapter!!.itemCount)
        val first = row(list, 0)
        assertEquals("Sudarshan", first.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("14-12-2026\n10:00", first.findViewById<TextView>(R.id.date).text.toString())
        assertEquals(R.drawable.prod_3, shadowOf(first.findViewById<ImageView>(R.id.icon).drawable).createdFromResId)
        assertEquals("Tara", row(list, 1).findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun historyShowsBetDetailsOnTap() {
        signIn()
        coin(1)
        option(5)
        bet("980.0")
        game.findViewById<View>(R.id.btnHistory).performClick()
        val list = (next(game) as HistoryActivity).recyclerView
        idleUntil { list.adapter != null }
        val bet = row(list, 0)
        assertEquals("Bet on table ${game.tableNo}", bet.findViewById<TextView>(R.id.des).text.toString())
        assertEquals("Rs 20", bet.findViewById<TextView>(R.id.amount).text.toString())
        assertEquals(R.drawable.minus, shadowOf(bet.findViewById<View>(R.id.icon).background).createdFromResId)
        val details = bet.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(View.GONE, details.visibility)
        bet.performClick()
        assertEquals(View.VISIBLE, details.visibility)
        assertEquals("Love", row(details, 0).findViewById<TextView>(R.id.title).text.toString())
        assertEquals("2", row(details, 0).findViewById<TextView>(R.id.coin).text.toString())
        bet.performClick()
        assertEquals(View.GONE, details.visibility)
        assertEquals(R.drawable.plus, shadowOf(row(list, 1).findViewById<View>(R.id.icon).background).createdFromResId)
    }

    @Test
    fun clockGivesTableNumberAndNextDraw() {
        signIn()
        val day = SimpleDateFormat("ddMMyyyy", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("Asia/Kolkata") }.format(Date())
        fun at(clock: String, table: String, drawAt: String, remain: String) {
            game.time.text = clock
            assertEquals(day + table, game.tableNo)
            assertEquals(drawAt, text(R.id.dtime))
            assertEquals(remain, text(R.id.remain))
        }
        // 09:03:10 AM lies in the 09:00 slot: table 0900, draw at 09:05, 1 Min 50 Sec left. PM
        // keeps the 12-hour hour (0955, not 2155). 11:55 AM draws at 12:00 PM, 12:55 PM draws at
        // 01:00 PM, and zero minutes show as 00.
        at("09:03:10 AM", "0900", "09:05 AM", "1 Min 50 Sec")
        at("09:57:30 PM", "0955", "10:00 PM", "2 Min 30 Sec")
        at("11:55:10 AM", "1155", "12:00 PM", "4 Min 50 Sec")
        at("12:59:20 PM", "1255", "01:00 PM", "00 Min 40 Sec")
    }

    @Test
    fun resultsPickTheWinningOptionAndTheGameScreenShowsFive() {
        fun draw(winner: String, vararg points: Int) = points.map { it.toString() }.let {
            Game("1", "t", "10:00", "14-12-2026", it[0], it[1], it[2], it[3], it[4], it[5], it[6], it[7], it[8], it[9], winner)
        }
        val draws = mutableListOf(
            draw("TARA", 0, 0, 0, 0, 0, 0, 9, 0, 0, 0),
            draw("", 3, 1, 1, 2, 4, 5, 6, 7, 8, 9),
            draw("", 2, 2, 2, 2, 2, 2, 2, 2, 2, 0)
        )
        val adapter = ResultAdapter(draws, 1)
        fun title(position: Int): String {
            val holder = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
            adapter.onBindViewHolder(holder, position)
            return holder.title.text.toString()
        }
        // A named winner sets the title. With none, the option with the fewest points wins, the
        // first on a tie: 1 is lowest at positions 1 and 2, giving Vashikaran, and the only 0 is
        // last, giving Meditation.
        assertEquals("Tara", title(0))
        assertEquals("Vashikaran", title(1))
        assertEquals("Meditation", title(2))
        // Appending two copies makes nine draws; with 0 as second argument the adapter counts at
        // most five, with 1 all nine.
        draws.addAll(draws + draws)
        assertEquals(5, ResultAdapter(draws, 0).itemCount)
        assertEquals(9, ResultAdapter(draws, 1).itemCount)
    }
}
