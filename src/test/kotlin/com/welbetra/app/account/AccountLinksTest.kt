/*
 * Checks the account tab's links. The favorites row starts the favorites screen, and each legal
 * row starts an ACTION_VIEW intent for its own page; every click is checked against the next
 * started intent, one row at a time.
 */
package com.welbetra.app.account

import android.content.Intent
import android.view.View
import com.welbetra.app.R
import com.welbetra.app.StubTest
import com.welbetra.app.favorites.FavoritesActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountLinksTest : StubTest() {

    @Test
    fun favoritesOpensItsScreenAndTheLegalRowsTheirPages() {
        signIn()
        val main = openAccountTab()
        main.view<View>(R.id.accountFavoritesRow).performClick()
        // Only the component's class name is compared, not its extras or flags.
        assertEquals(FavoritesActivity::class.java.name, nextStarted(main).component?.className)

        val pages = listOf(
            R.id.accountLegalTerms to "https://www.appsite.example/terms",
            R.id.accountLegalPrivacy to "https://www.appsite.example/privacy",
            R.id.accountLegal2257 to "https://www.appsite.example/2257",
        )
        // Each row's intent is read right after that row's click, so a row that starts the wrong
        // page fails on its own action or URL check.
        for ((row, url) in pages) {
            main.view<View>(row).performClick()
            val opened = nextStarted(main)
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals(url, opened.dataString)
        }
    }
}
