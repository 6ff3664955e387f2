/*
 * Exception type carrying only a message, passed straight to Exception.
 */
package com.pelbelio

class ServiceException(message: String) : Exception(message)
