/*
 * Exception carrying only a message, thrown by XtreamHttpClient on failed responses.
 */
package com.cyravio.core.data.remote

class XtreamCodesException(message: String) : Exception(message)
