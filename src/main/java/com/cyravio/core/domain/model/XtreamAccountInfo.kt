/*
 * Account state from the Xtream user_info block; isUnlimited defaults to true when expirationDate
 * is null, blank or "0".
 */
package com.cyravio.core.domain.model

data class XtreamAccountInfo(
    val username: String,
    val status: String? = null,
    val expirationDate: String? = null,
    val isUnlimited: Boolean = expirationDate.isNullOrBlank() || expirationDate == "0",
    val isTrial: Boolean = false,
    val activeConnections: Int? = null,
    val maxConnections: Int? = null,
    val createdAt: String? = null
)
