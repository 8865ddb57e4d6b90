/*
 * Lists the two modes an Explore screen can open in.
 */
package com.example.cyravio

enum class ExploreMode {
    Search,
    Library
}
