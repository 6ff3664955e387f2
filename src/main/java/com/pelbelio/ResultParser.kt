/*
 * Builds LoadResult values from a delimited server response, or from an error code and message
 * with a fixed third field.
 */
package com.pelbelio

import com.pelbelio.myotp.compose.web.decodeString

class ResultParser {
    fun parseResponse(response: String): LoadResult {
        val parts = response.split(decodeString(""))
        // A three-part response carries no optional fields; otherwise five parts are expected
        return if (parts.size == 3) {
            LoadResult(parts[0], parts[1], parts[2])
        } else {
            // With parts a, b, c, d and e the constructor receives a, b, e, c and d, so the fifth
            // part fills the third slot.
            LoadResult(
                parts[0],
                parts[1],
                parts[4],
                parts[2],
                parts[3],
            )
        }
    }

    fun createError(
        code: String,
        message: String,
    ): LoadResult {
        return LoadResult(code, message, Factory.xorString(""))
    }
}
