/*
 * The two login modes, matching the XTREAM and DEVICE switch halves.
 */
package com.example.cyravio.tv.login

enum class TvLoginMode {
    XTREAM,
    DEVICE
}
