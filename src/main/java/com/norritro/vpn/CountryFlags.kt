/*
 * Maps two-letter uppercase country codes to flag emoji for display, returning one fallback globe
 * symbol whenever a code is not in the fixed table.
 */
package com.norritro.vpn

object CountryFlags {
    /**
     * Lookup is exact and case-sensitive, so "jp" or " JP" miss the table and get the fallback.
     */
    private val flags = mapOf(
        "JP" to "🇯🇵",
        "KR" to "🇰🇷",
        "SG" to "🇸🇬",
        "US" to "🇺🇸",
        "HK" to "🇭🇰",
        "CN" to "🇨🇳",
        "TW" to "🇹🇼",
        "DE" to "🇩🇪",
        "NL" to "🇳🇱",
        "GB" to "🇬🇧",
        "FR" to "🇫🇷",
        "CA" to "🇨🇦",
        "AU" to "🇦🇺",
        "IN" to "🇮🇳",
        "BR" to "🇧🇷",
        "RU" to "🇷🇺",
        "AE" to "🇦🇪",
        "TR" to "🇹🇷",
        "TH" to "🇹🇭",
        "VN" to "🇻🇳",
        "MY" to "🇲🇾",
        "ID" to "🇮🇩",
        "PH" to "🇵🇭",
        "ES" to "🇪🇸",
        "IT" to "🇮🇹",
        "PT" to "🇵🇹",
        "SE" to "🇸🇪",
        "NO" to "🇳🇴",
        "DK" to "🇩🇰",
        "FI" to "🇫🇮",
        "PL" to "🇵🇱",
        "AT" to "🇦🇹",
        "CH" to "🇨🇭",
        "BE" to "🇧🇪",
        "IE" to "🇮🇪",
        "CZ" to "🇨🇿",
        "NZ" to "🇳🇿",
        "MX" to "🇲🇽",
        "AR" to "🇦🇷",
        "ZA" to "🇿🇦",
        "EG" to "🇪🇬",
        "SA" to "🇸🇦",
        "IL" to "🇮🇱",
        "PK" to "🇵🇰",
        "KH" to "🇰🇭",
        "LA" to "🇱🇦",
        "MM" to "🇲🇲",
        "MO" to "🇲🇴"
    )

    fun getFlagEmoji(country: String): String {
        // For example, "US" yields its flag, while an unlisted code such as "XX" yields the globe.
        return flags[country] ?: "🌐"
    }
}
