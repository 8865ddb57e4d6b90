package com.example.cyravio.guide

/** One page of a first-run guide section: a heading and its text. */
data class GuidePage(val title: String, val body: String)
