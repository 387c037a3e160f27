/*
 * Either formats a number as a two-digit lowercase hex byte or reduces a host line to a bare host
 * name, depending on kind. The companion holds one shared instance per kind.
 */
package com.norritro.vpn

import java.util.Locale

/** [HEX_BYTE_DEFAULT]/[HEX_BYTE_ONE]：%02x，传入 [Byte] 或 Int（与 toByte() 等价）。<br>其余：US 下 %02x，传入 [Number]。<br>[HOST_NORMALIZER]：host 规范化。 */
class HexOrHostFormatter(
    private val kind: Int
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            // Kinds 0 and 1 format with the default locale, and every kind other than 2 uses
            // Locale.US. The value is cut to a byte first, so 300 becomes 44 and prints "2c", and
            // -1 prints "ff".
            0, 1 -> String.format("%02x", (p1 as Number).toByte())
            2 -> normalizeHost(p1 as String)
            else -> String.format(Locale.US, "%02x", (p1 as Number).toByte())
        }
    }

    private fun normalizeHost(input: String): String? {
        val withoutInlineComment = input
            .substringBefore('#')
            .trim()
            .lowercase(Locale.ROOT)
        if (withoutInlineComment.isEmpty() || withoutInlineComment.startsWith("//")) return null
        val hostToken = withoutInlineComment.split(Regex("\\s+")).first()
        val withoutScheme = hostToken
            .removePrefix("http://")
            .removePrefix("https://")
            .substringBefore('/')
            .substringBefore('?')
            .substringBefore('#')
        // A bracketed IPv6 address keeps its colons, so "[::1]:8080" gives "::1".
        val hostname = if (withoutScheme.startsWith("[")) {
            withoutScheme.removePrefix("[").substringBefore(']')
        } else {
            withoutScheme.substringBefore(':')
        }.trimEnd('.')
        val normalized = hostname.removePrefix("*.")
        return normalized.takeIf { it.isNotEmpty() && !it.contains(' ') }
    }

    companion object {
        val HEX_BYTE_DEFAULT: HexOrHostFormatter = HexOrHostFormatter(0)

        val HEX_BYTE_ONE: HexOrHostFormatter = HexOrHostFormatter(1)

        val HOST_NORMALIZER: HexOrHostFormatter = HexOrHostFormatter(2)

        val HEX_BYTE_US_THREE: HexOrHostFormatter = HexOrHostFormatter(3)

        val HEX_BYTE_US_FOUR: HexOrHostFormatter = HexOrHostFormatter(4)

        val HEX_BYTE_US_FIVE: HexOrHostFormatter = HexOrHostFormatter(5)

        val HEX_BYTE_US_SIX: HexOrHostFormatter = HexOrHostFormatter(6)
    }
}
