package com.welbetra.app.account

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.welbetra.app.R
import com.welbetra.app.databinding.ActivityRechargeBinding
import com.welbetra.app.databinding.ViewRechargePackageTileBinding

/**
 * Coin recharge screen: shows the current balance and a fixed set of
 * display-only coin packages.
 *
 * The balance comes from the launching intent; if the launcher didn't pass one
 * we show 0.
 */
class RechargeActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRechargeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRechargeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra reads as 0 and a negative one is clamped to 0, so the balance line never
        // shows a negative value.
        val balance = intent.getIntExtra(EXTRA_BALANCE, 0).coerceAtLeast(0)
        binding.rechargeBalanceValue.text = getString(R.string.recharge_balance_value, balance)

        binding.rechargeBack.setOnClickListener { finish() }

        // Package 2 is highlighted with the featured background + accent price.
        bindPackage(binding.rechargePackage1, 100, "USD 9.99", featured = false)
        bindPackage(binding.rechargePackage2, 500, "USD 39.99", featured = true)
        bindPackage(binding.rechargePackage3, 1200, "USD 89.99", featured = false)
    }

    private fun bindPackage(
        tile: ViewRechargePackageTileBinding,
        coins: Int,
        price: String,
        featured: Boolean,
    ) {
        tile.packageCoins.text = formatCoins(coins)
        tile.packagePrice.text = price
        if (featured) {
            tile.root.setBackgroundResource(R.drawable.bg_recharge_package_featured)
            tile.packagePrice.setTextColor(getColor(R.color.priv_accent))
        } else {
            tile.root.setBackgroundResource(R.drawable.bg_recharge_package)
        }
        // Display only — tiles are not interactive.
        tile.root.isClickable = false
        tile.root.isFocusable = false
    }

    /**
     * Uses the default locale's grouping separator, e.g. 1200 becomes "1,200" in an English
     * locale.
     */
    private fun formatCoins(coins: Int): String = "%,d".format(coins)

    companion object {
        // Only newIntent writes this key; a plain Intent to this activity leaves the balance at 0.
        private const val EXTRA_BALANCE = "extra.balance"

        fun newIntent(context: Context, balance: Int): Intent =
            Intent(context, RechargeActivity::class.java)
                .putExtra(EXTRA_BALANCE, balance)
    }
}
