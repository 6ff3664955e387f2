/*
 * Models what a web view should load: a URL with extra headers, a POST body, inline data, or a
 * case with no fields. getLastLoadedUrl maps each case back to a URL where one exists.
 */
package com.pelbelio.myotp.compose.web

import com.pelbelio.myotp.compose.header.decrypt
import com.pelbelio.myotp.compose.web.decodeWebContent

sealed class WebContent {
    data class Url(
        val url: String, val additionalHttpHeaders: Map<String, String> = emptyMap()
    ): WebContent()

    data class Post(
        val url: String,
        val postData: ByteArray
    ): WebContent() {
        /**
         * Compares postData by contents, because the generated equals would compare the array
         * references.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Post

            if (url != other.url) return false
            if (!postData.contentEquals(other.postData)) return false

            return true
        }

        override fun hashCode(): Int {
            var result = url.hashCode()
            // Example: for url hash h1 and content hash h2 the result is 31*h1 + h2, which stays
            // consistent with the content-based equals.
            result = 31 * result + postData.contentHashCode()
            return result
        }
    }

    /**
     * The optional fields default to null, and the default encoding is decoded for each instance
     * built without one.
     */
    data class Data(
        val data: String,
        val baseUrl: String? = null,
        val encoding: String = decrypt(""),
        val mimeType: String? = null,
        val historyUrl: String? = null
    ): WebContent()

    object NavigatorOnly: WebContent()

    @Deprecated("Use state.lastLoadedUrl instead")
    fun getLastLoadedUrl(): String? {
        /**
         * Data yields baseUrl, which may be null, and NavigatorOnly throws.
         */
        return when (this) {
            is Url -> this.url
            is Data -> this.baseUrl
            is Post -> this.url
            is NavigatorOnly -> throw IllegalStateException(decodeWebContent(""))
            else -> throw IllegalStateException(
                "Unknown WebContent type: $this"
            )
        }
    }
}

// Hidden-string decoders: pass their argument through.
fun decodeWebContent(encoded: Any): String = encoded as String
/**
 * A non-String argument fails the cast with ClassCastException.
 */
fun webContentText(encoded: Any): String = encoded as String
