/*
 * Runs the launch screen. It installs the system splash, shows staggered fade-up animations and a
 * growing progress bar, and after 1600 ms routes once and finishes. The route goes to login when
 * no session is stored, to unlock when AppLock.requireUnlock says so, and otherwise to main.
 */
package com.welbetra.app.splash

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.welbetra.app.applock.AppLock
import com.welbetra.app.applock.UnlockActivity
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.auth.ui.LoginActivity
import com.welbetra.app.databinding.ActivitySplashBinding
import com.welbetra.app.main.MainActivity
import com.welbetra.app.ui.PrivGradient
import com.welbetra.app.ui.PrivMotion

/**
 * 品牌冷启页：渐变词标淡入上浮，约 1.6 秒后路由——
 * 无会话 → 登录页；有会话且 [AppLock.requireUnlock] 为真 → 解锁页；否则主页。
 */
class SplashActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySplashBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        installSplashScreen()
        super.onCreate(savedInstanceState)

        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 词标渐变着色
        PrivGradient.applyTextShader(binding.splashWordmark)

        // 品牌入场：eyebrow → 词标 → 副文 阶梯淡入上浮
        PrivMotion.fadeUp(binding.splashEyebrow, delayMs = 60, durationMs = 720)
        PrivMotion.fadeUp(binding.splashWordmark, delayMs = 180, durationMs = 900)
        // The tagline ends at 540 + 720 = 1260 ms and the wordmark at 180 + 900 = 1080 ms, so the
        // entrance finishes before the 1600 ms route.
        PrivMotion.fadeUp(binding.splashTagline, delayMs = 540, durationMs = 720)

        animateProgress()

        // 入场动画播完后再跳转
        binding.root.postDelayed({ route() }, 1600)
    }

    /**
     * 底部细线加载动画：1.5 秒内线性地从左向右变长。
     */
    private fun animateProgress() {
        val bar = binding.splashProgress
        // 轨道容器 = 父布局；进度条宽度从轨道可用宽度的 8% 增长到 86%
        val track = bar.parent as View
        // Posting defers the measurement until after layout, when the track width is known.
        bar.post {
            val trackWidth = track.width - track.paddingStart - track.paddingEnd
            // Example: a 1000 px usable track gives from = 80 and to = 860.
            val from = (trackWidth * 0.08f).toInt()
            val to = (trackWidth * 0.86f).toInt()
            ValueAnimator.ofInt(from, to).apply {
                duration = 1500
                interpolator = LinearInterpolator()
                // Assigning layoutParams back requests a new layout, so each new width is applied.
                addUpdateListener { bar.layoutParams.width = it.animatedValue as Int; bar.layoutParams = bar.layoutParams }
            }.start()
        }
    }

    private fun route() {
        // Back during the splash finished it; the delayed route then opens nothing.
        if (isFinishing) return
        val next = when {
            // The session check comes first, so the unlock screen is only reached when a session
            // exists.
            AuthGraph.sessionStore.load() == null -> LoginActivity::class.java
            AppLock.requireUnlock(this) -> UnlockActivity::class.java
            else -> MainActivity::class.java
        }
        startActivity(
            Intent(this, next)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
        )
        // Finishing removes the splash, so Back from the next screen does not return here.
        finish()
    }
}
