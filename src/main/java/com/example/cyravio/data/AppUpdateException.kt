/*
 * A plain Exception subclass that carries only a message and no cause.
 */
package com.example.cyravio.data

class AppUpdateException(message: String) : Exception(message)
