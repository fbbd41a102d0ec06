/*
 * Selects each bottom-navigation item on a signed-in MainActivity and checks two things. The
 * fragment in mainContent must be the expected class, and its view must contain one id belonging
 * to that screen. Each pair maps a menu item to a fragment class and a view id inside that
 * fragment.
 */
package com.welbetra.app.main

import android.os.Looper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welbetra.app.R
import com.welbetra.app.StubTest
import com.welbetra.app.account.AccountFragment
import com.welbetra.app.catalog.DiscoverFragment
import com.welbetra.app.chat.InboxFragment
import com.welbetra.app.explore.PostsFragment
import com.welbetra.app.streams.LiveFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainTabsTest : StubTest() {

    @Test
    fun eachTabOpensItsRealScreen() {
        signIn()
        val main = launch<MainActivity>().get()
        val tabs = listOf(
            R.id.nav_discover to (DiscoverFragment::class.java to R.id.grid),
            R.id.nav_posts to (PostsFragment::class.java to R.id.feedList),
            R.id.nav_live to (LiveFragment::class.java to R.id.liveGrid),
            R.id.nav_messages to (InboxFragment::class.java to R.id.inboxList),
            R.id.nav_profile to (AccountFragment::class.java to R.id.accountRefresh),
        )
        for ((item, expected) in tabs) {
            main.view<BottomNavigationView>(R.id.bottomNav).selectedItemId = item
            // Idling runs the pending fragment transaction, so findFragmentById returns the new
            // tab and not the previous one.
            shadowOf(Looper.getMainLooper()).idle()
            val shown = main.supportFragmentManager.findFragmentById(R.id.mainContent)!!
            assertEquals(expected.first, shown.javaClass)
            // requireView throws if the fragment has no view, so a tab that never inflated fails
            // here.
            assertNotNull(shown.requireView().findViewById(expected.second))
        }
    }
}
