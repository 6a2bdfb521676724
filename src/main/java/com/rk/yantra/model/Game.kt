/*
 * Holds one draw's record as strings: table number, draw time and date, one field per yantra, and
 * the winner.
 */
package com.rk.yantra.model

class Game (
    val id: String,
    val tableNo: String,
    val drawTime : String,
    val date : String,
    val shree : String,
    val vashikaran : String,
    val sudarshan : String,
    val vastu : String,
    val planet : String,
    val love : String,
    val tara : String,
    val grah : String,
    val matsya : String,
    val meditation : String,
    val winner : String
    )
