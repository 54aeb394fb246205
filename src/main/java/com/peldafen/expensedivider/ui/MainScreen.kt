/*
 * The signed-in shell: a bottom bar over the five tabs of Tab and an inner NavHost on their
 * routes. Each tab screen gets the outer NavHostController, for routes outside the tabs, and the
 * bar's padding. Splash is what the start-up gate shows while it resolves.
 */
package com.peldafen.expensedivider.ui

import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.peldafen.expensedivider.ui.activity.ActivityScreen
import com.peldafen.expensedivider.ui.common.LoadingBox
import com.peldafen.expensedivider.ui.friends.FriendsScreen
import com.peldafen.expensedivider.ui.groups.GroupsScreen
import com.peldafen.expensedivider.ui.home.HomeScreen
import com.peldafen.expensedivider.ui.profile.ProfileScreen

/** Full-screen loading shown while the start-up gate resolves. */
@Composable
fun Splash() {
    LoadingBox()
}

/**
 * The main screen: tabs from [Tab] in a bottom bar. [nav] is the app's outer controller, handed to
 * every tab screen for the routes outside the tabs.
 */
@Composable
fun MainScreen(nav: NavHostController) {
    val tabs = rememberNavController()
    val entry by tabs.currentBackStackEntryAsState()
    val current = entry?.destination?.route

    /** Switches to [tab], keeping one copy of each tab and each tab's state. */
    fun open(tab: Tab) = tabs.navigate(tab.route) {
        popUpTo(tabs.graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }

    Scaffold(
        bottomBar = {
            NavigationBar {
                Tab.entries.forEach { tab ->
                    NavigationBarItem(
                        selected = current == tab.route,
                        onClick = { open(tab) },
                        icon = { Icon(tab.icon, contentDescription = null) },
                        label = { Text(tab.label) },
                    )
                }
            }
        },
    ) { padding ->
        NavHost(navController = tabs, startDestination = Tab.Home.route) {
            composable(Tab.Home.route) { HomeScreen(nav, padding, onInvitations = { open(Tab.Groups) }) }
            composable(Tab.Friends.route) { FriendsScreen(nav, padding) }
            composable(Tab.Groups.route) { GroupsScreen(nav, padding) }
            composable(Tab.Activity.route) { ActivityScreen(nav, padding) }
            composable(Tab.Profile.route) { ProfileScreen(nav, padding) }
        }
    }
}
