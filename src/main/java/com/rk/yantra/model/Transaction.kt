/*
 * Holds one account movement as strings: parties, detail, amount, type, date and status.
 */
package com.rk.yantra.model

class Transaction (
    val id : String,
    val userType: String,
    val agentId : String,
    val userId : String,
    val detail : String,
    val amount : String,
    val type : String,
    val date: String,
    val status: String,
    val extra : String
)
