/*
 * Checks the recharge screen: it shows the account's balance and three fixed packages with coins
 * and prices, and tapping the packages and then pay starts nothing, sends nothing and leaves the
 * balance as it was. The balance row and the recharge button on the account tab both open it.
 */
package com.welbetra.app.account

import android.os.Looper
import android.view.View
import com.welbetra.app.R
import com.welbetra.app.StubTest
import com.welbetra.app.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RechargeTest : StubTest() {

    @Test
    fun showsTheBalanceAndThePackagesAndBuysNothing() {
        signIn()
        val main = openAccountTab()
        waitUntil { main.text(R.id.accountBalanceValue) == main.getString(R.string.account_balance_value, 500) }
        main.view<View>(R.id.accountBalanceRow).performClick()
        val recharge = launch<RechargeActivity>(nextStarted(main)).get()

        assertEquals(recharge.getString(R.string.recharge_balance_value, 500), recharge.text(R.id.rechargeBalanceValue))
        val tiles = listOf(R.id.rechargePackage1, R.id.rechargePackage2, R.id.rechargePackage3)
            .map { recharge.view<View>(it) }
        assertEquals(
            listOf("100" to "USD 9.99", "500" to "USD 39.99", "1,200" to "USD 89.99"),
            tiles.map { it.text(R.id.packageCoins) to it.text(R.id.packagePrice) },
        )

        // The request count is taken before the taps; an equal count afterwards means none were
        // sent.
        val sent = backend.recordedRequests().size
        tiles.forEach { it.performClick() }
        recharge.view<View>(R.id.rechargePayButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(recharge).nextStartedActivity)
        assertEquals(sent, backend.recordedRequests().size)
        // The balance on the server is unchanged.
        assertEquals(500, backend.coins(CUSTOMER_EMAIL))

        // The recharge button is a second way in to the same screen.
        main.view<View>(R.id.accountBalanceRecharge).performClick()
        assertEquals(RechargeActivity::class.java.name, nextStarted(main).component?.className)
    }
}
