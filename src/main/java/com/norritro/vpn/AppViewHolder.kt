/*
 * Holds the icon, name, package name and checkbox views of one app row. They are looked up once
 * when the holder is created, so binding a row needs no further lookups.
 */
package com.norritro.vpn

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val icon: ImageView = itemView.findViewById(R.id.appIcon)
    val name: TextView = itemView.findViewById(R.id.appName)
    val packageName: TextView = itemView.findViewById(R.id.appPackageName)
    val checkbox: CheckBox = itemView.findViewById(R.id.appCheckbox)
}
