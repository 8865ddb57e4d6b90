package com.example.cyravio.ui.login

/** The two ways to sign in on the phone login screen. */
internal enum class LoginMode { XTREAM, DEVICE }
