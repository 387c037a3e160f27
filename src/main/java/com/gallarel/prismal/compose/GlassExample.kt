/*
 * showGlassExample sets GlassExample as the content of a ComposeView. GlassExample keeps three
 * remembered state values. Each control gets its current value and a callback that writes the new
 * one back, and that write recomposes every text that reads it.
 */
package com.gallarel.prismal.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp

/**
 * Example: a glass panel holding a button, a slider and a switch, shown in a ComposeView.
 *
 *     setContentView(ComposeView(this).apply { showGlassExample(this) })
 */
fun showGlassExample(view: ComposeView) = view.setContent { GlassExample() }

@Composable
fun GlassExample() {
    // remember keeps these values across recompositions; the slider starts at 50 and the switch
    // starts off.
    var level by remember { mutableFloatStateOf(50f) }
    var enabled by remember { mutableStateOf(false) }
    var clicks by remember { mutableStateOf(0) }
    GlassBox(modifier = Modifier.fillMaxWidth().height(260.dp).padding(16.dp)) {
        Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // Each click bumps clicks, which relabels the button text.
            GlassButton(onClick = { clicks++ }, modifier = Modifier.size(160.dp, 48.dp)) {
                BasicText("Clicked $clicks", Modifier.padding(12.dp))
            }
            // The slider shows level and changes only when onValueChange stores the reported value
            // into it.
            GlassSlider(value = level, onValueChange = { level = it }, modifier = Modifier.fillMaxWidth().height(32.dp))
            GlassSwitch(checked = enabled, onCheckedChange = { enabled = it }, modifier = Modifier.size(64.dp, 32.dp))
            // toInt truncates, so a level of 49.7 reads as 49.
            BasicText("Level ${level.toInt()}, switch ${if (enabled) "on" else "off"}")
        }
    }
}
