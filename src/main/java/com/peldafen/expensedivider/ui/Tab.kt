/*
 * Defines the five top-level tabs, each pairing a route string under the tab/ prefix with a
 * visible label and a Material icon from the default set.
 */
package com.peldafen.expensedivider.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.ui.graphics.vector.ImageVector

/** Top-level navigation tabs. */
internal enum class Tab(val route: String, val label: String, val icon: ImageVector) {
    /**
     * The order of declaration here sets each entry's ordinal, and it is the order in which
     * values() yields the tabs.
     */
    Home("tab/home", "Home", Icons.Default.Home),
    Friends("tab/friends", "Friends", Icons.Default.People),
    Groups("tab/groups", "Groups", Icons.Default.Groups),
    Activity("tab/activity", "Activity", Icons.Default.History),
    Profile("tab/profile", "Profile", Icons.Default.Person),
}
