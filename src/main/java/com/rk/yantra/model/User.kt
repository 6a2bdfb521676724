/*
 * Holds one account's fields as strings, balance included; Constant.user keeps one shared
 * instance.
 */
package com.rk.yantra.model

class User (
    val id : String,
    val name : String,
    val email : String,
    val pass : String,
    val balance : String,
    val photo : String,
    val agent : String,
    val status : String
)
