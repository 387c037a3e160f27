package com.norritro.vpn

import android.widget.RadioGroup

internal class RadioCheckedListener(
    private val callback: Any,
    private val mode: Int,
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Mode 0 picks the language, any other mode picks the theme (0 = follow system, 1 = light, 2 = dark)
        when (mode) {
            0 -> (callback as (String) -> Unit).invoke(if (checkedId == Ids.rbEnglish) "en" else "zh")
            else -> (callback as DarkModeAction).invoke(when (checkedId) {
                Ids.rbFollowSystem -> 0
                Ids.rbLightMode -> 1
                Ids.rbDarkMode -> 2
                else -> 0
            })
        }
    }
}
