/*
 * Exception type that carries only a message string.
 */
package com.pelbelio

class AppException(message: String) : Exception(message)
