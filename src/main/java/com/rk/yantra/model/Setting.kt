/*
 * Holds app-wide settings as strings; Constant.setting keeps one shared instance for the whole
 * app.
 */
package com.rk.yantra.model

class Setting (
    val id : String,
    val name : String,
    val logo : String,
    val currency : String,
    val working : String,
    val notice : String,
    val email : String,
    val version : String,
    val link : String
)
