/*
 * Draws a one-shot gift-send effect centred in the view. show() stores the bitmap and texts, makes
 * the view visible and starts either seven parallel ValueAnimators or, when the animator duration
 * scale is 0, a still frame that a delayed Runnable hides. Each update listener only writes scalar
 * fields and calls invalidate. onDraw reads those fields and paints aura, flash, burst particles,
 * rain, bitmap and labels, back to front. Particle layout is seeded once in init and replayed on
 * every show, and cancel() stops both paths and also runs on detach.
 */
package com.welbetra.app.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.provider.Settings
import android.util.AttributeSet
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.core.content.ContextCompat
import com.welbetra.app.R
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

/**
 * Gift-send overlay: the gift bitmap zooms in, settles and floats away while an aura and a
 * flash glow behind it, burst and rain particles fly out, and the gift label and coin cost
 * are shown underneath.
 *
 * The whole sequence runs for [TOTAL_DURATION_MS]. When system animations are switched off,
 * a plain fade-in / fade-out is used instead.
 */
class GiftAnimationOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Both paths use this value. The full animator's phases are fractions of it: heroIn lasts
         * 0.32 × 3000 = 960 ms and heroOut starts at 1980 ms. The reduced path hides the view
         * after exactly this many milliseconds.
         */
        const val TOTAL_DURATION_MS = 3000L

        /**
         * Base unit in raw pixels, with no density scaling, for hero size, aura and flash radii,
         * the label offset and particle sizes. For example, the bitmap side is 1.8 × 110 ×
         * heroScale, which is 198 px at scale 1.
         */
        private const val HERO_RADIUS_PX = 110f
    }

    /**
     * Holds only fixed parameters. Position and alpha are recomputed each frame from these and
     * particleProgress, so one list replays on every show.
     */
    private data class Particle(
        val angle: Float,
        val distance: Float,      // final travel distance from the hub
        val size: Float,
        val color: Int,
        val delayFraction: Float, // 0..1 relative delay before starting
        val isStar: Boolean,
        val gravityFall: Float    // pixels of vertical drop at the end
    )

    /**
     * Resolved once at construction. seedParticles reads these through colorForIndex, so they must
     * be declared above the init block.
     */
    private val accent: Int = ContextCompat.getColor(context, R.color.priv_accent)
    private val accentSoft: Int = ContextCompat.getColor(context, R.color.priv_accent_soft)
    private val accent2: Int = ContextCompat.getColor(context, R.color.priv_accent2)
    private val gold = 0xFFE7C97A.toInt()

    /**
     * When null, only the hero image is skipped; aura, particles and labels still draw.
     */
    private var giftBitmap: Bitmap? = null
    /**
     * Filled only by seedParticles from init, with 18 burst and 14 rain particles. A second call
     * would append duplicates.
     */
    private val particles = mutableListOf<Particle>()
    private val rainParticles = mutableListOf<Particle>()

    // Animated scalars.
    private var heroScale = 0f
    /**
     * Besides heroIn, heroSettle and heroOut, the reduced path, the end listener and reducedEnd
     * set this directly. onDraw skips the bitmap while it is 0.
     */
    private var heroAlpha = 0f
    private var heroTranslationY = 0f
    private var heroRotation = 0f
    private var auraScale = 0f
    private var auraAlpha = 0f
    private var flashAlpha = 0f
    private var flashScale = 0f
    /**
     * Drives both particle lists. The end listener resets it to 0, which makes both draw methods
     * return at once.
     */
    private var particleProgress = 0f
    private var labelAlpha = 0f
    private var labelTranslationY = 0f

    private var coinText: String = ""
    private var labelText: String = ""

    /**
     * Kept so cancel can stop it. The reduced path stores an empty set here, so its hiding is
     * stopped by removeCallbacks in cancel, not by this set.
     */
    private var animator: AnimatorSet? = null

    // Reusable paints (allocated once).
    private val particlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Reused across frames. onDraw assigns a fresh shader to the aura and flash paints on each
     * frame they draw.
     */
    private val auraPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val flashPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val starPath = Path()
    /**
     * textSize and alpha are assigned on every onDraw, so only colour, alignment, weight and
     * shadow are fixed here.
     */
    private val labelTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
        setShadowLayer(8f, 0f, 2f, 0xCC000000.toInt())
    }
    private val coinTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = accent
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
        setShadowLayer(6f, 0f, 2f, 0xCC000000.toInt())
    }
    /**
     * Starts hidden, and the view neither handles clicks nor takes focus.
     */
    init {
        visibility = GONE
        isClickable = false
        isFocusable = false

        // pseudoRand is deterministic, so every instance and every show gets the same particle
        // pattern.
        seedParticles()
    }

    private fun seedParticles() {
        // Angles are evenly spaced 20° apart, so i = 9 points straight left at π. delayFraction
        // cycles 0.15, 0.19, 0.23, 0.27, 0.31 by i % 5, giving five staggered waves. Every third
        // particle (i = 0, 3, 6…) is a star.
        val burstCount = 18
        repeat(burstCount) { i ->
            val angle = (i.toFloat() / burstCount) * (2f * PI.toFloat())
            // Burst travels 176-253px out from the hub.
            val travel = 176f + (pseudoRand(i) * HERO_RADIUS_PX * 0.7f)
            // Radius ranges from 11 px to 11 + 110 × 0.07 = 18.7 px.
            val size = 11f + pseudoRand(i + 7) * HERO_RADIUS_PX * 0.07f
            val color = colorForIndex(i)
            particles += Particle(
                angle = angle,
                distance = travel,
                size = size,
                color = color,
                delayFraction = (i % 5) * 0.04f + 0.15f,
                isStar = i % 3 == 0,
                gravityFall = 0f
            )
        }
        // Rain particles: launched upward, then pulled down by gravity.
        repeat(14) { i ->
            val angle = -PI.toFloat() / 2 + (pseudoRand(i) - 0.5f) * 0.9f
            // The angle is straight up (−π/2, since screen y grows downward), spread by up to
            // ±0.45 rad. Distance ranges from 110 to 198 px.
            val distance = 110f * (1f + pseudoRand(i + 11) * 0.8f)
            val size = 7.7f + pseudoRand(i + 5) * HERO_RADIUS_PX * 0.06f
            // The index is shifted by one, so rain particle 0 starts the palette at accent2 while
            // burst particle 0 starts at accent.
            val color = colorForIndex(i + 1)
            // Delays of 0.35–0.65 start the rain well after the burst. gravityFall is the extra
            // downward drop, 176–286 px, reached at raw = 1. Every fourth rain particle is a star.
            rainParticles += Particle(
                angle = angle,
                distance = distance,
                size = size,
                color = color,
                delayFraction = 0.35f + pseudoRand(i + 19) * 0.3f,
                isStar = i % 4 == 0,
                gravityFall = 176f + pseudoRand(i + 23) * HERO_RADIUS_PX
            )
        }
    }

    /**
     * Cycles accent, accent2, gold. Callers pass only non-negative indices, so i % 3 is always 0,
     * 1 or 2.
     */
    private fun colorForIndex(i: Int): Int {
        return when (i % 3) {
            0 -> accent
            1 -> accent2
            else -> gold
        }
    }

    /**
     * Returns the fractional part of a scaled sine of the seed, so the same seed always yields the
     * same value in 0..1. Offset seeds such as i + 7 and i + 11 give separate properties of one
     * particle their own values. The coerceIn covers rounding in the float conversion.
     */
    private fun pseudoRand(seed: Int): Float {
        val x = sin(seed * 127.1 + 311.7) * 43758.5453
        return ((x - floor(x)).toFloat()).coerceIn(0f, 1f)
    }

    /**
     * Fires the animation.
     *
     * @param bitmap gift bitmap (may be null; the hero image is then skipped)
     * @param coinCost coin cost used as the small label underneath
     * @param label gift name used as the primary label text (may be null)
     */
    fun show(bitmap: Bitmap?, coinCost: Int, label: String?) {
        // Cancelling first stops any earlier run and pending reducedEnd, so the old timer cannot
        // hide this gift. Cancelling a running AnimatorSet also fires its end listener, which
        // resets heroAlpha and particleProgress before the new run starts.
        cancel()
        giftBitmap = bitmap
        coinText = "$coinCost coins"
        labelText = label ?: ""
        // Only the float-up phase moves these, so each show starts them back at centre.
        heroTranslationY = 0f
        labelTranslationY = 0f
        visibility = VISIBLE
        invalidate()

        // The system setting is checked on each call, so a change takes effect from the next gift.
        val anim = if (isSystemReducedMotion()) buildReducedAnimator() else buildFullAnimator()
        animator = anim
        anim.start()
    }

    /**
     * Works whether or not anything runs: animator may be null, and removing an unposted Runnable
     * has no effect. Animated fields keep their current values.
     */
    fun cancel() {
        animator?.cancel()
        animator = null
        removeCallbacks(reducedEnd)
        visibility = GONE
    }

    /** Hides the reduced-motion gift once its time is up (see [buildReducedAnimator]). */
    private val reducedEnd = Runnable {
        // Matches the full animator's end listener except for particleProgress, which the reduced
        // path never changes.
        visibility = GONE
        heroAlpha = 0f
        invalidate()
    }

    /**
     * Stops the animators and the pending post so neither updates the view after it leaves the
     * window.
     */
    override fun onDetachedFromWindow() {
        cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Only a scale of exactly 0 counts as reduced motion. A missing setting defaults to 1, and any
     * read failure falls back to the full animation.
     */
    private fun isSystemReducedMotion(): Boolean {
        return try {
            val scale = Settings.Global.getFloat(
                context.contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1f
            )
            scale == 0f
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * All seven animators start together. The three hero phases are sequenced only by startDelay
     * values equal to the earlier phases' summed durations (0, 960, 1980 ms), so changing one
     * duration means shifting the later delays.
     */
    private fun buildFullAnimator(): AnimatorSet {
        val ms = TOTAL_DURATION_MS
        // Phases: hero-in (0-0.32), hold (0.32-0.66), hero-out (0.66-1.0),
        //         aura 0-1.0, flash 0-0.4, particles 0.1-0.9, label 0-1.0.
        val heroIn = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = (ms * 0.32f).toLong()
            // The overshoot interpolator briefly pushes t past 1, so heroScale peaks above 1.2
            // before the settle phase. heroAlpha is capped for that reason and reaches 1 at t ≈
            // 0.71. Rotation swings from −12° to +4°.
            interpolator = OvershootInterpolator(2.4f)
            addUpdateListener {
                val t = it.animatedValue as Float
                heroScale = 0.25f + t * 0.95f  // 0.25 -> 1.2
                heroAlpha = (t * 1.4f).coerceAtMost(1f)
                heroRotation = -12f * (1f - t) + 4f * t
                invalidate()
            }
        }
        // Starts at heroIn's end values (scale 1.2, rotation 4°) and ends at heroOut's start
        // values (1.1, −2°), so the handover between phases does not jump.
        val heroSettle = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = (ms * 0.34f).toLong()
            startDelay = (ms * 0.32f).toLong()
            addUpdateListener {
                val t = it.animatedValue as Float
                heroScale = 1.2f - 0.1f * t  // 1.2 -> 1.1
                heroAlpha = 1f
                heroRotation = 4f - 6f * t
                invalidate()
            }
        }
        // Lifts the bitmap 176 px while fading it to 0 and rotating from −2° to +2°. The labels
        // drift on their own animator.
        val heroOut = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = (ms * 0.34f).toLong()
            startDelay = (ms * 0.66f).toLong()
            addUpdateListener {
                val t = it.animatedValue as Float
                heroScale = 1.1f - 0.05f * t  // slight shrink
                heroAlpha = 1f - t
                heroTranslationY = -176f * t // float up
                heroRotation = -2f + 4f * t
                invalidate()
            }
        }
        val auraAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = ms
            addUpdateListener {
                val t = it.animatedValue as Float
                // The aura radius grows from 0.45 × 110 ≈ 50 px to 2.1 × 110 = 231 px. Alpha ramps
                // to 0.55 by t = 0.12, eases to 0.35 by t = 0.55, holds, then fades over the last
                // 15%. For example, t = 0.335 gives 0.55 − 0.5 × 0.2 = 0.45.
                auraScale = 0.45f + 1.65f * t
                auraAlpha = when {
                    t < 0.12f -> (t / 0.12f) * 0.55f
                    t < 0.55f -> 0.55f - ((t - 0.12f) / 0.43f) * 0.2f
                    t < 0.85f -> 0.35f
                    else -> 0.35f * (1f - (t - 0.85f) / 0.15f)
                }.coerceIn(0f, 1f)
                invalidate()
            }
        }
        val flashAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = (ms * 0.4f).toLong()
            addUpdateListener {
                val t = it.animatedValue as Float
                // Covers only the first 1200 ms. The radius goes from 22 px to 286 px, and alpha
                // peaks at 0.85 at t = 0.25 (300 ms), then falls to 0.
                flashScale = 0.2f + 2.4f * t
                flashAlpha = (if (t < 0.25f) t / 0.25f else 1f - (t - 0.25f) / 0.75f)
                    .coerceIn(0f, 1f) * 0.85f
                invalidate()
            }
        }
        val particleAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            // Runs from 300 ms to 2700 ms, so every particle has faded before the set ends. Each
            // particle maps this single value through its own delay.
            duration = (ms * 0.8f).toLong()
            startDelay = (ms * 0.1f).toLong()
            addUpdateListener {
                particleProgress = it.animatedValue as Float
                invalidate()
            }
        }
        val labelAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = ms
            addUpdateListener {
                val t = it.animatedValue as Float
                // The labels fade in over the first 600 ms, hold, and fade out over the last 600
                // ms, drifting up 27.5 px in total.
                labelAlpha = when {
                    t < 0.2f -> t / 0.2f
                    t < 0.8f -> 1f
                    else -> 1f - ((t - 0.8f) / 0.2f)
                }
                labelTranslationY = t * -27.5f // drift label up
                invalidate()
            }
        }

        // The set ends after its longest child (3000 ms), or earlier when cancelled. Either way
        // this listener hides the view and zeroes heroAlpha and particleProgress.
        return AnimatorSet().apply {
            playTogether(heroIn, heroSettle, heroOut, auraAnim, flashAnim, particleAnim, labelAnim)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    visibility = GONE
                    heroAlpha = 0f
                    particleProgress = 0f
                    invalidate()
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    private fun buildReducedAnimator(): AnimatorSet {
        // No scale, no particles, and no fade: reduced motion is chosen when the system's animator
        // duration scale is 0, and at that scale every animator ends at once. So the gift is held
        // still for the whole duration, and a delayed post hides it.
        heroAlpha = 1f
        heroScale = 1f
        labelAlpha = 1f
        // Posted to this view's queue. cancel removes it, so a post from an earlier show cannot
        // hide a later gift. The empty set only fills the animator slot so show can start it like
        // the full one.
        postDelayed(reducedEnd, TOTAL_DURATION_MS)
        return AnimatorSet()
    }

    /**
     * Reads only the current field values, and every layer is placed around the view centre (cx,
     * cy).
     */
    override fun onDraw(canvas: Canvas) {
        if (visibility != VISIBLE) return
        val cx = width / 2f
        val cy = height / 2f

        // 1. Aura ring (behind).
        if (auraAlpha > 0f) {
            // The gradient is rebuilt each frame because radius and colour alphas change. The 1 px
            // floor keeps the radius above zero, which RadialGradient requires.
            val radius = HERO_RADIUS_PX * auraScale
            auraPaint.shader = RadialGradient(
                cx, cy, radius.coerceAtLeast(1f),
                intArrayOf(
                    withAlpha(accent, auraAlpha),
                    withAlpha(accentSoft, auraAlpha * 0.85f),
                    Color.TRANSPARENT
                ),
                floatArrayOf(0f, 0.55f, 1f),
                Shader.TileMode.CLAMP
            )
            canvas.drawCircle(cx, cy, radius, auraPaint)
        }

        // 2. Inner flash burst.
        if (flashAlpha > 0f) {
            val radius = HERO_RADIUS_PX * flashScale
            flashPaint.shader = RadialGradient(
                cx, cy, radius.coerceAtLeast(1f),
                intArrayOf(
                    withAlpha(Color.WHITE, flashAlpha * 0.9f),
                    withAlpha(accentSoft, flashAlpha * 0.4f),
                    Color.TRANSPARENT
                ),
                floatArrayOf(0f, 0.45f, 1f),
                Shader.TileMode.CLAMP
            )
            canvas.drawCircle(cx, cy, radius, flashPaint)
        }

        // 3. Burst particles.
        drawParticles(canvas, cx, cy, particles)
        // 4. Rainfall particles (appear after particleProgress > 0.3).
        drawRainParticles(canvas, cx, cy, rainParticles)

        // 5. Hero bitmap.
        val bitmap = giftBitmap
        if (bitmap != null && heroAlpha > 0f) {
            // The whole source bitmap is scaled into a square of side 198 × heroScale px. Rotation
            // pivots on the moved centre, so the image turns in place while floating up.
            val baseSize = HERO_RADIUS_PX * 1.8f * heroScale
            val left = cx - baseSize / 2f
            val top = cy - baseSize / 2f + heroTranslationY
            canvas.save()
            canvas.rotate(heroRotation, cx, cy + heroTranslationY)
            // Tint via alpha by drawing into a bitmap alpha paint.
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                alpha = (heroAlpha * 255f).toInt().coerceIn(0, 255)
                setShadowLayer(28f, 0f, 12f, 0x99000000.toInt())
            }
            val dst = RectF(left, top, left + baseSize, top + baseSize)
            canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), dst, paint)
            // Pops exactly the one save made above, undoing the rotation before the labels draw.
            canvas.restoreToCount(canvas.getSaveCount() - 1)
        }

        // 6. Labels (coin cost & gift name).
        if (labelAlpha > 0f) {
            // The label baseline sits 0.9 × 110 + 33 = 132 px below centre. The coin line is 22 ×
            // 1.7 = 37.4 px lower and is drawn even when labelText is empty.
            val labelY = cy + HERO_RADIUS_PX * 0.9f + 33f + labelTranslationY
            labelTextPaint.textSize = 22f * 1.6f
            labelTextPaint.alpha = (labelAlpha * 255f).toInt().coerceIn(0, 255)
            if (labelText.isNotEmpty()) {
                canvas.drawText(labelText, cx, labelY, labelTextPaint)
            }
            coinTextPaint.textSize = 18f * 1.6f
            coinTextPaint.alpha = (labelAlpha * 255f).toInt().coerceIn(0, 255)
            canvas.drawText(coinText, cx, labelY + 22f * 1.7f, coinTextPaint)
        }
    }

    private fun drawParticles(
        canvas: Canvas,
        cx: Float,
        cy: Float,
        list: List<Particle>
    ) {
        // raw gives each particle its own 0..1 run, from its delay to the end. For example, with
        // delay 0.15 and progress 0.575, raw = 0.425 / 0.85 = 0.5, so the particle sits at half
        // its distance at full alpha.
        if (particleProgress <= 0f) return
        for (p in list) {
            // Normalize position so particles with a delay only start after their delay elapses.
            val raw = ((particleProgress - p.delayFraction) / (1f - p.delayFraction)).coerceIn(0f, 1f)
            if (raw <= 0f) continue
            val r = p.distance * raw
            val x = cx + cos(p.angle) * r
            val y = cy + sin(p.angle) * r
            // Alpha fades in over the first 30% of raw and out over the last 25%, reaching 0 at
            // raw = 1.
            val alpha = when {
                raw < 0.3f -> raw / 0.3f
                raw < 0.75f -> 1f
                else -> 1f - ((raw - 0.75f) / 0.25f)
            }
            drawParticle(canvas, p, x, y, alpha)
        }
    }

    private fun drawRainParticles(
        canvas: Canvas,
        cx: Float,
        cy: Float,
        list: List<Particle>
    ) {
        // Start after 0.3 so the rain begins slightly after the burst.
        if (particleProgress <= 0.3f) return
        // Every rain delay is at least 0.35, so raw stays 0 until then; the 0.3 gate above only
        // skips the loop sooner.
        for (p in list) {
            val raw = ((particleProgress - p.delayFraction) / (1f - p.delayFraction)).coerceIn(0f, 1f)
            if (raw <= 0f) continue
            // For example, with distance 150 and gravityFall 200 at raw 0.5, the particle is 75 px
            // along its upward angle and 50 px lower from gravity.
            val r = p.distance * raw
            val x = cx + cos(p.angle) * r
            val y = cy + sin(p.angle) * r + p.gravityFall * raw * raw // quadratic fall = gravity feel
            val alpha = when {
                raw < 0.25f -> raw / 0.25f
                raw < 0.75f -> 1f
                else -> 1f - ((raw - 0.75f) / 0.25f)
            }
            drawParticle(canvas, p, x, y, alpha)
        }
    }

    /**
     * The shared paint's shader, xfermode and style are reset on each call. The glow shadow uses
     * the full-opacity colour with a radius of 1.5 × size.
     */
    private fun drawParticle(canvas: Canvas, p: Particle, x: Float, y: Float, alpha: Float) {
        // Skip particles that would be fully transparent.
        val a = (255f * alpha).toInt().coerceIn(0, 255)
        if (a == 0) return
        particlePaint.shader = null
        particlePaint.xfermode = null
        particlePaint.style = Paint.Style.FILL
        particlePaint.color = withAlpha(p.color, alpha)
        particlePaint.setShadowLayer(p.size * 1.5f, 0f, 0f, p.color)
        if (p.isStar) {
            // A star of size 11 has points 24.2 px out and inner corners 10.89 px out.
            val outer = p.size * 2.2f
            buildStarPath(starPath, x, y, outer, outer * 0.45f)
            canvas.drawPath(starPath, particlePaint)
        } else {
            canvas.drawCircle(x, y, p.size, particlePaint)
        }
    }

    /**
     * Alternates outer and inner radius over 10 vertices 36° apart, starting straight up, to form
     * a five-pointed star. It rewrites the shared starPath, so the path is valid only until the
     * next call.
     */
    private fun buildStarPath(path: Path, cx: Float, cy: Float, outer: Float, inner: Float) {
        path.reset()
        val points = 5
        repeat(10) { i ->
            val radius = if (i % 2 == 0) outer else inner
            val angle = (PI / points * i - PI / 2).toFloat()
            val x = cx + cos(angle) * radius
            val y = cy + sin(angle) * radius
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
    }

    /**
     * Scales the colour's existing alpha rather than replacing it, and keeps the RGB bits. For
     * example, alpha 0xFF with fraction 0.5 gives 127. ushr keeps the shift from sign-extending.
     */
    private fun withAlpha(color: Int, alphaFraction: Float): Int {
        val a = (((color ushr 24) and 0xFF) * alphaFraction.coerceIn(0f, 1f)).toInt().coerceIn(0, 255)
        return (a shl 24) or (color and 0x00FFFFFF)
    }
}
