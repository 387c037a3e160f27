package com.norritro.vpn

import android.widget.TextView
import com.norritro.vpn.databinding.FragmentFirstBinding
import com.norritro.vpn.glass.TigerGlassAnnouncement

// The names FirstFragment gives three views of fragment_first, and the binding fields they are.

/** cvNotification */
val FragmentFirstBinding.announcementCard: TigerGlassAnnouncement get() = announcement

/** tvNodeLocation, which shows the node's name */
val FragmentFirstBinding.nodeName: TextView get() = nodeLocation

/** tvNotificationText */
val FragmentFirstBinding.announcementText: TextView get() = notificationText
