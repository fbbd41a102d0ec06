package com.welbetra.app.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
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

/** 🎉 GoalCelebrationOverlay — pluie de confettis + texte avec effet « wow » lors de la completion d'un objectif. */
class GoalCelebrationOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // Couleurs confettis — accents du thème + or, rose et blanc
    private val accent = ContextCompat.getColor(context, R.color.priv_accent)
    private val accentSoft = ContextCompat.getColor(context, R.color.priv_accent_soft)
    private val accent2 = ContextCompat.getColor(context, R.color.priv_accent2)
    private val gold = 0xFFE7C97A.toInt()
    private val pink = 0xFFFF9FB1.toInt()

    // paints réutilisés
    private val confettiPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
        setShadowLayer(10f, 0f, 3f, 0xCC000000.toInt())
    }
    private val subTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = accent
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
        setShadowLayer(6f, 0f, 2f, 0xCC000000.toInt())
    }

    // Données confettis précalculées
    private data class Confetti(
        val angle: Float,       // 0..2π — direction depuis le centre
        val distance: Float,   // px à atteindre
        val size: Float,        // px, taille de base
        val color: Int,
        val delayFraction: Float, // 0..0.8 — début d'animation (échelonne les particules)
        val gravityFall: Float, // px supplémentaires due à la gravité
        val rotationSpeed: Float // degrés sur toute l'animation
    )

    private val ringConfetti = mutableListOf<Confetti>() // salve d'anneau
    private val rainConfetti = mutableListOf<Confetti>() // pluie top-to-bottom
    private val driftConfetti = mutableListOf<Confetti>() // dérive latérale

    /**
     * Kotlin runs initializers in textual order, so the colours and the three lists must be
     * declared above this block or seedConfetti would find them uninitialized.
     */
    init {
        visibility = GONE
        isClickable = false
        isFocusable = false
        // Pré-générer les particules une fois (distribution déterministe → pas de rand() à chaque frame)
        seedConfetti()
    }

    // ÉTAT
    private var particleProgress = 0f // 0..1 — progression globale de la pluie (ring + rain + drift)
    private var textScale = 0f
    private var textAlpha = 0f
    private var overlayAlpha = 1f
    private var animator: AnimatorSet? = null

    // Texte affiché
    private var headlineText: String = ""
    private var subText: String = "" // affichage du nom de l'objectif en dessous

    fun show(headline: String, goalName: String) {
        // On Android, cancel() also fires onAnimationEnd, whose listener sets GONE, so the view
        // must be made VISIBLE after this call and not before.
        cancel()
        headlineText = headline
        subText = goalName.trim()
        visibility = VISIBLE
        invalidate()

        val anim = if (isSystemReducedMotion()) buildReducedAnimator() else buildFullAnimator()
        animator = anim
        anim.start()
    }

    fun cancel() {
        animator?.cancel()
        animator = null
        removeCallbacks(reducedEnd)
        visibility = GONE
    }

    /** Hides the reduced-motion celebration once its time is up (see [buildReducedAnimator]). */
    private val reducedEnd = Runnable {
        visibility = GONE
        textAlpha = 0f
        overlayAlpha = 1f
        invalidate()
    }

    override fun onDetachedFromWindow() {
        // Cancelling here stops the animator from invalidating a view that is no longer attached.
        cancel()
        super.onDetachedFromWindow()
    }

    // PRÉ-GÉNÉRATION DES PARTICULES
    private fun seedConfetti() {
        // 1) Anneau d'explosion (depuis le centre) — 2 × 22 particules, le second anneau décalé d'un demi-pas et plus loin
        for (i in 0 until 44) {
            val ring = i / 22
            // Shifting the second ring by half the angular step of 2π/22 places its particles
            // between those of the first ring.
            val offset = if (ring == 0) 0f else 0.14279966f // π / 22
            val angle = ((i % 22).toFloat() / 22f) * (PI.toFloat() * 2f) + offset
            // Ring 0 reaches 170–340 px and ring 1 reaches 200–370 px. For example, a random value
            // of 0.5 on ring 0 gives 200 × 1.275 = 255 px.
            val dist = BURST_RADIUS_PX * (0.85f + pseudoRand(i + 1) * 0.85f + ring * 0.15f)  // dispersion modérée
            ringConfetti += Confetti(
                angle = angle,
                distance = dist,
                size = (10f + pseudoRand(i + 7) * BURST_RADIUS_PX * 0.05f),
                color = colorForIndex(i),
                delayFraction = (i % 6) * 0.03f, // échelonne les vagues
                gravityFall = 0f,
                rotationSpeed = (pseudoRand(i + 3) - 0.5f) * 1400f
            )
        }
        // 2) Pluie qui tombe du haut — 56 particules
        for (i in 0 until 56) {
            // -π/2 points straight up, and the spread is about ±1.1 rad around it.
            val angle = -((PI.toFloat()) / 2f) + ((pseudoRand(i) - 0.5f) * 2.2f) // évasement autour de la verticale
            val dist = BURST_RADIUS_PX * (0.35f + pseudoRand(i + 11) * 1.1f)
            rainConfetti += Confetti(
                angle = angle,
                distance = dist,
                size = (8f + pseudoRand(i + 5) * BURST_RADIUS_PX * 0.06f),
                color = colorForIndex(i + 1),
                delayFraction = 0.05f + pseudoRand(i + 19) * 0.55f, // démarre dès 0.05
                gravityFall = 440f + pseudoRand(i + 23) * BURST_RADIUS_PX * 1.5f,
                rotationSpeed = (pseudoRand(i + 13) - 0.5f) * 1600f
            )
        }
        // 3) Dérive latérale — 38 particules
        for (i in 0 until 38) {
            val angle = -((PI.toFloat()) / 2f) + ((pseudoRand(i + 41) - 0.5f) * 2.6f)
            val dist = BURST_RADIUS_PX * (0.25f + pseudoRand(i + 47) * 0.9f)
            driftConfetti += Confetti(
                angle = angle,
                distance = dist,
                size = (7f + pseudoRand(i + 53) * BURST_RADIUS_PX * 0.05f),
                color = colorForIndex(i + 2),
                delayFraction = 0.4f + pseudoRand(i + 59) * 0.4f,
                gravityFall = 400f + pseudoRand(i + 61) * BURST_RADIUS_PX * 1.3f,
                rotationSpeed = (pseudoRand(i + 67) - 0.5f) * 1400f
            )
        }
    }

    /**
     * The five colours cycle, and the +1 and +2 offsets used by later waves shift which colour
     * each wave starts on.
     */
    private fun colorForIndex(i: Int): Int = when (i % 5) {
        0 -> accent
        1 -> accent2
        2 -> gold
        3 -> pink
        else -> Color.WHITE
    }

    /**
     * This takes the fractional part of a scaled sine, so each seed always gives the same value in
     * [0, 1] and every celebration uses the same layout. coerceIn absorbs rounding from the Float
     * conversion.
     */
    private fun pseudoRand(seed: Int): Float {
        val x = sin(seed * 127.1 + 311.7) * 43758.5453
        return (x - floor(x)).toFloat().coerceIn(0f, 1f)
    }

    // ANIMATEUR (full)
    private fun buildFullAnimator(): AnimatorSet {
        // This starts every run at full opacity, whatever the previous run left behind.
        overlayAlpha = 1f

        // 1) Progression globale pour les 3 vagues de particules (ring + rain + drift). Durée 7s.
        val particleAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = TOTAL_DURATION_MS
            addUpdateListener {
                particleProgress = it.animatedValue as Float
                invalidate()
            }
        }

        // 2) Texte qui surgit (à 0–17% de la durée), puis fade-out à 78–100%
        val textEnter = ValueAnimator.ofFloat(0f, 1f).apply {
            // Timings derived from 7000 ms: the entry runs for 1190 ms, the text fade runs from
            // 5460 ms to 7000 ms, and the overlay fade runs from 6160 ms to 7000 ms.
            duration = (TOTAL_DURATION_MS * 0.17f).toLong()
            interpolator = OvershootInterpolator(2f)
            addUpdateListener {
                val t = it.animatedValue as Float
                textScale = 0.55f + 0.55f * t
                // The overshoot pushes t above 1, which briefly scales the text past 1.1×. Alpha
                // is capped at 1 and reaches it at about t = 0.71.
                textAlpha = (1.4f * t).coerceAtMost(1f)
                invalidate()
            }
        }
        val textExit = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = (TOTAL_DURATION_MS * 0.22f).toLong()
            startDelay = (TOTAL_DURATION_MS * 0.78f).toLong()
            addUpdateListener {
                textAlpha = it.animatedValue as Float
                invalidate()
            }
        }

        // 3) Fade-out global overlay (12% avant la fin)
        val overlayOut = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = (TOTAL_DURATION_MS * 0.12f).toLong()
            startDelay = (TOTAL_DURATION_MS * 0.88f).toLong()
            addUpdateListener {
                overlayAlpha = it.animatedValue as Float
                invalidate()
            }
        }

        return AnimatorSet().apply {
            playTogether(particleAnim, textEnter, textExit, overlayOut)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    this@GoalCelebrationOverlay.visibility = GONE
                    // Progress is reset so that a later draw or show starts with no particles on
                    // screen.
                    particleProgress = 0f
                    textAlpha = 0f
                    overlayAlpha = 1f
                    invalidate()
                }
                override fun onAnimationStart(animation: Animator) { /* no-op */ }
                override fun onAnimationCancel(animation: Animator) { /* no-op */ }
                override fun onAnimationRepeat(animation: Animator) { /* no-op */ }
            })
        }
    }

    // ANIMATEUR reduced motion — texte tenu sans mouvement, durée 7s
    private fun buildReducedAnimator(): AnimatorSet {
        overlayAlpha = 1f
        // No fade: reduced motion is chosen when the system's animator duration scale is 0, and at
        // that scale every animator ends at once. So the text is held still for the whole
        // duration, and a delayed post hides it.
        textAlpha = 1f
        textScale = 1f
        postDelayed(reducedEnd, TOTAL_DURATION_MS)
        return AnimatorSet()
    }

    // DRAW
    override fun onDraw(canvas: Canvas) {
        if (visibility != VISIBLE) return
        val cx = width / 2f
        val cy = height / 2f

        // Fond transparent — on laisse l'écran de l'utilisateur transparaître
        // Le fade est géré via textAlpha et via les confettis

        // 1) Confettis ANNEAU — fade in 0–20% local, plein 20–75%, puis fade out 75–100%
        drawParticleWave(canvas, cx, cy, ringConfetti, fadeInLocal = 0.20f, gateProgress = 0f)

        // 2) Confettis PLUIE — démarre à 10% de la progression globale
        drawParticleWave(canvas, cx, cy, rainConfetti, fadeInLocal = 0.25f, gateProgress = 0.10f)

        // 3) Confettis DRIFT — apparition tardive
        drawParticleWave(canvas, cx, cy, driftConfetti, fadeInLocal = 0.30f, gateProgress = 0.35f)

        // 4) Texte central (toujours au-dessus des confettis)
        drawText(canvas, cx, cy)
    }

    /**
     * Dessine une vague complète de confettis (animation partagée ring/rain/drift).
     * @param gateProgress début global (0..1) — vague invisible tant que particleProgress <= gate
     * @param fadeInLocal fraction locale (0..1) où le fade-in s'achève (puis plateau, puis fade-out dernier 25%)
     */
    private fun drawParticleWave(
        canvas: Canvas,
        cx: Float,
        cy: Float,
        wave: List<Confetti>,
        fadeInLocal: Float,
        gateProgress: Float
    ) {
        // The gate only hides a wave. Particle timing still comes from delayFraction, so rain
        // particles with a delay below 0.10 appear already part-way along their path.
        if (particleProgress <= gateProgress) return
        val fadeOutLocal = 0.75f
        val fadeOutBand = 0.25f
        for (c in wave) {
            // progression locale rescalée à [0..1] après le delay de la particule
            val local = ((particleProgress - c.delayFraction) / (1f - c.delayFraction)).coerceIn(0f, 1f)
            if (local <= 0f) continue
            // position : éventail radial classique + gravité additionnelle
            val radial = local * c.distance
            val x = cx + cos(c.angle) * radial
            val gravityPull = local * local // quadratique → chute accélérée
            // Screen y grows downward, so angles near -π/2 first move particles up. Gravity then
            // adds a quadratic drop: gravityFall 440 at local 0.5 adds 110 px.
            val y = cy + sin(c.angle) * radial + c.gravityFall * gravityPull
            // alpha : fade-in rapide (0–fadeInLocal), plateau, puis fade-out (fadeOutLocal..1)
            val alpha = when {
                // Alpha reaches 0 exactly at local = 1, and it is also scaled by the overlay fade.
                local < fadeInLocal -> local / fadeInLocal
                local < fadeOutLocal -> 1f
                else -> 1f - ((local - fadeOutLocal) / fadeOutBand)
            } * overlayAlpha
            drawConfetto(canvas, c, x, y, alpha, local)
        }
    }

    private fun drawConfetto(canvas: Canvas, c: Confetti, x: Float, y: Float, alpha: Float, local: Float) {
        val a = (255 * alpha).toInt().coerceIn(0, 255)
        // Fully transparent particles are skipped, which saves the canvas transform.
        if (a == 0) return
        confettiPaint.style = Paint.Style.FILL
        confettiPaint.color = withAlpha(c.color, alpha)
        val rot = c.rotationSpeed * local
        // restoreToCount makes sure the translate and rotate never affect the next particle or the
        // text.
        val save = canvas.save()
        canvas.translate(x, y)
        canvas.rotate(rot)
        // Each confetto is a 2:1 rectangle centred on its position.
        val w = c.size * 1.8f
        val h = c.size * 0.9f
        canvas.drawRect(-w / 2, -h / 2, w / 2, h / 2, confettiPaint)
        canvas.restoreToCount(save)
    }

    private fun drawText(canvas: Canvas, cx: Float, cy: Float) {
        // The text is skipped before it enters and after it has faded.
        if (textAlpha <= 0f) return
        val a = (textAlpha * overlayAlpha).coerceIn(0f, 1f)

        // Headline (gros)
        textPaint.textSize = 84f * textScale
        textPaint.alpha = (a * 255).toInt().coerceIn(0, 255)
        canvas.drawText(headlineText, cx, cy, textPaint)

        // Nom de l'objectif (sous le headline)
        if (subText.isNotEmpty()) {
            subTextPaint.textSize = 52f * textScale
            subTextPaint.alpha = (a * 255).toInt().coerceIn(0, 255)
            // The goal name sits 80 px below the headline baseline and is omitted when blank after
            // trimming.
            canvas.drawText(subText, cx, cy + 80f, subTextPaint)
        }
    }

    /** Multiplie l'alpha d'origine de la couleur par la fraction donnée. */
    private fun withAlpha(color: Int, alpha: Float): Int {
        // The colour's own alpha is scaled, not replaced. For example, 0xFF at 0.5 gives 127.
        val a = (((color ushr 24) and 0xFF) * alpha.coerceIn(0f, 1f)).toInt().coerceIn(0, 255)
        return (color and 0x00FFFFFF) or (a shl 24)
    }

    /**
     * A duration scale of 0 means system animations are off. An unset value counts as 1, and any
     * failure falls back to the full animation.
     */
    private fun isSystemReducedMotion(): Boolean = try {
        Settings.Global.getFloat(
            context.contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE,
            1f
        ) == 0f
    } catch (_: Throwable) {
        false
    }

    companion object {
        /**
         * Every phase of both animators is derived as a fraction of this duration.
         */
        const val TOTAL_DURATION_MS = 7000L
        private const val BURST_RADIUS_PX = 200f // amplitude de base des vagues
    }
}
