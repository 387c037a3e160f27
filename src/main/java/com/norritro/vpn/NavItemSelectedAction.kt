/*
 * Maps a position index to a menu item ID and navigates to that item's destination through
 * NavigationUI.
 */
package com.norritro.vpn

import android.view.Menu
import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI

class NavItemSelectedAction(
    private val itemIds: ArrayList<Int>,
    private val menu: Menu,
    private val navController: NavController,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // An index outside itemIds, or an ID not found in the menu, does nothing instead of
        // throwing.
        itemIds.getOrNull(index)?.let { itemId ->
            menu.findItem(itemId)?.let { item ->
                NavigationUI.onNavDestinationSelected(item, navController)
            }
        }
    }
}
