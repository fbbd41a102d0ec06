package com.welbetra.app.net

import java.net.URLEncoder

/**
 * A literal '+' is encoded to %2B first, so the replace only touches spaces. For example, "a b+c"
 * becomes "a%20b%2Bc".
 */
private fun encodePathSegment(segment: String): String {
    // URLEncoder form-encodes (space -> '+'); a URL path needs %20.
    return URLEncoder.encode(segment, Charsets.UTF_8).replace("+", "%20")
}
