/*
 * Reads a nullable Double from the decoder's JSON element tree when one is available. It falls
 * back to the standard nullable Double serializer for every other format and for all encoding.
 */
package com.welbetra.app.net

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull

/**
 * Decodes a nullable `Double`, also accepting numbers sent as JSON strings.
 * Blank, unparseable or non-primitive values decode to `null` instead of throwing.
 */
object TolerantRateSerializer : KSerializer<Double?> {
    /**
     * Both encoding and non-JSON decoding reuse this, so encoded output is always a plain number
     * or null.
     */
    private val delegate = Double.serializer().nullable
    override val descriptor: SerialDescriptor = delegate.descriptor

    override fun serialize(encoder: Encoder, value: Double?) {
        delegate.serialize(encoder, value)
    }

    override fun deserialize(decoder: Decoder): Double? {
        // Only a JsonDecoder gives access to the raw element, so other formats get the standard
        // strict decoding.
        val jd = decoder as? JsonDecoder ?: return delegate.deserialize(decoder)
        return when (val el = jd.decodeJsonElement()) {
            is JsonNull -> null
            is JsonPrimitive -> {
                // If doubleOrNull fails, the content is trimmed and parsed once more; anything
                // still unparseable gives null.
                el.doubleOrNull ?: run {
                    val raw = el.content
                    // Blank content, such as an empty quoted string, returns null before any
                    // parsing.
                    if (raw.isBlank()) null else raw.trim().toDoubleOrNull()
                }
            }
            else -> null
        }
    }
}
