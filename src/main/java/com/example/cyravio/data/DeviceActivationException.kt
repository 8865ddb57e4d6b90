/*
 * An Exception type that carries only a message, with no cause attached.
 */
package com.example.cyravio.data

class DeviceActivationException(message: String) : Exception(message)
