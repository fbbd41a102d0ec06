/*
 * Robolectric tests of tipping on the stream screen: the gift picker, the gift overlay and its
 * chime, the coin balance, the chat tape's gift lines and the goal celebration. Room events come
 * from the stub backend's viewerTips and viewerChats. settle() sends a marker chat and waits for
 * it, so that earlier events have been handled before the tape or the players are checked.
 * framesHeld pauses the Choreographer so that overlays stay visible while they are asserted. In
 * its finally block it unpauses and idles the main looper for 50 ms, so a failing assertion still
 * releases the frames.
 */
package com.welbetra.app.streams

import android.animation.ValueAnimator
import android.media.SoundPool
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.welbetra.app.R
import com.welbetra.app.snackbar
import com.welbetra.app.ui.GiftAnimationOverlay
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class StreamTipTest : StreamTest() {

    /** Opens the gift picker and picks the gift at [position] (the catalog's order: Rose 5, Heart 10, ...). */
    private fun StreamWatchActivity.tip(position: Int) {
        waitUntil { view<View>(R.id.streamTipButton).isEnabled }
        view<View>(R.id.streamTipButton).performClick()
        // The sheet is looked up by its tag; its dialog exists only once the fragment has been
        // shown, and the grid lookup below needs that dialog.
        waitUntil { (supportFragmentManager.findFragmentByTag("GiftPickerSheet") as? DialogFragment)?.dialog != null }
        val sheet = supportFragmentManager.findFragmentByTag("GiftPickerSheet") as DialogFragment
        val grid = sheet.dialog!!.findViewById<RecyclerView>(R.id.giftPickerGrid)
        // The grid fills in after the catalog loads, so position must be below the number of
        // laid-out children.
        waitUntil { grid.childCount > position }
        grid.getChildAt(position).performClick()
    }

    /** The SoundPool the screen plays its gift chime with. */
    private fun StreamWatchActivity.giftChime(): SoundPool {
        // Reads the private giftSound field by reflection and then its soundPool field, so
        // renaming either field breaks this helper.
        val sound = StreamWatchActivity::class.java.getDeclaredField("giftSound").apply { isAccessible = true }.get(this)!!
        return sound.javaClass.getDeclaredField("soundPool").apply { isAccessible = true }.get(sound) as SoundPool
    }

    /** Waits until a later viewer's line is in the tape, so that every room message sent before it was handled. */
    private fun StreamWatchActivity.settle() {
        backend.viewerChats("str_1", "Bob", "marker")
        waitUntil { tape().lastOrNull() == "Bob marker" }
    }

    /** Runs [block] with animation frames held, so that an overlay stays on screen while it is looked at. */
    private fun framesHeld(block: () -> Unit) {
        ShadowChoreographer.setPaused(true)
        try {
            block()
        } finally {
            ShadowChoreographer.setPaused(false)
            // Lets the frames held back run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    @Test
    fun aGiftIsTippedWithItsOverlayChimeAndNewBalance() {
        val a = watch()
        a.tip(0)
        framesHeld {
            // The Rose costs 5, so the seeded balance of 500 becomes 495, and the overlay must be
            // up while frames are held.
            waitUntil { a.text(R.id.streamCoinBalance) == "495" && a.shown(R.id.streamGiftAnimation) }
            assertTrue(shadowOf(a.giftChime()).wasResourcePlayed(R.raw.gift))
            // Held frames still run one at a time as the clock moves, and the first lays the Snackbar
            // out. Its short time can't run out here, as it can once the overlay's frames run freely.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // stream_tip_success takes the gift's price and the new balance, here 5 and 495.
            assertEquals(a.getString(R.string.stream_tip_success, 5, 495), a.snackbar())
        }
        // The backend charged the same amount that the screen shows.
        assertEquals(495, backend.coins(CUSTOMER_EMAIL))
        a.settle()
        // The customer's own gift is credited to "You" in the tape, and the marker line comes
        // after it.
        assertEquals(listOf(a.getString(R.string.stream_chat_gift_event, "You", "Rose", 5), "Bob marker"), a.tape())
    }

    @Test
    fun aTipBeyondTheBalanceSaysSoAndShowsTheBalance() {
        // A balance of 3 is below the Rose's price of 5, so the tip is refused.
        backend.setCoins(CUSTOMER_EMAIL, 3)
        val a = watch()
        a.tip(0)
        framesHeld {
            waitUntil { a.text(R.id.streamCoinBalance) == "3" }
            // The refused tip shows no gift overlay, and the balance shown stays at 3.
            assertFalse(a.shown(R.id.streamGiftAnimation))
        }
        waitUntil { a.showsText(a.getString(R.string.stream_tip_insufficient, 3)) }
        // The refused tip left the backend balance unchanged.
        assertEquals(3, backend.coins(CUSTOMER_EMAIL))
    }

    @Test
    fun anotherViewersTipShowsInTheOverlayAndTheTape() {
        val a = watch()
        // The gift catalog is in, so the tip is named.
        waitUntil { a.view<View>(R.id.streamTipButton).isEnabled }
        framesHeld {
            // This tip is sent with no sender name, so the tape shows the guest fallback as the
            // tipper.
            backend.viewerTips("str_1", "gift_heart")
            waitUntil { a.shown(R.id.streamGiftAnimation) }
            assertTrue(shadowOf(a.giftChime()).wasResourcePlayed(R.raw.gift))
        }
        waitUntil { a.tape().isNotEmpty() }
        val guest = a.getString(R.string.stream_chat_guest_fallback)
        assertEquals(listOf(a.getString(R.string.stream_chat_gift_event, guest, "Heart", 10)), a.tape())
    }

    /** How far above centre the gift overlay draws its gift. */
    private fun StreamWatchActivity.giftOffsetY(): Float = GiftAnimationOverlay::class.java
        .getDeclaredField("heroTranslationY").apply { isAccessible = true }.getFloat(view(R.id.streamGiftAnimation))

    @Test
    fun aSecondGiftStartsAtTheCentreAfterTheFirstFloatedUp() {
        val a = watch()
        waitUntil { a.view<View>(R.id.streamTipButton).isEnabled }
        // With frames running, the first gift plays through its float-up and is gone.
        backend.viewerTips("str_1", "gift_rose")
        // Waiting until the overlay hides lets the first gift's float-up run to its end while
        // frames run freely.
        waitUntil { a.tape().size == 1 && !a.shown(R.id.streamGiftAnimation) }
        framesHeld {
            backend.viewerTips("str_1", "gift_heart")
            waitUntil { a.shown(R.id.streamGiftAnimation) }
            // An offset of 0 means the second gift starts at the centre, not at the height where
            // the first gift's float-up left heroTranslationY.
            assertEquals(0f, a.giftOffsetY())
        }
    }

    @Test
    fun withAnimationsOffTheGiftAndTheGoalStillShowForTheirTime() {
        // The system's "remove animations": the setting the overlays read, and the scale animators run at.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        // setDurationScale is invoked by reflection, and the finally block sets it back to 1 so
        // that later tests animate normally.
        val setScale = ValueAnimator::class.java.getMethod("setDurationScale", Float::class.javaPrimitiveType)
        setScale.invoke(null, 0f)
        try {
            // One Rose meets a goal of 5, so this single tip both shows the gift and starts the
            // celebration.
            backend.setStreamGoal("str_1", "New dress", 5)
            val a = watch()
            waitUntil { a.view<View>(R.id.streamTipButton).isEnabled }
            backend.viewerTips("str_1", "gift_rose")
            waitUntil { a.shown(R.id.streamGoalCelebration) }
            // One second on, both overlays are still up even though animator durations are zero,
            // so their showing time does not follow the animator scale.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertTrue(a.shown(R.id.streamGiftAnimation) && a.shown(R.id.streamGoalCelebration))
            // Eight seconds in all have passed, and by then the celebration is gone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
            assertFalse(a.shown(R.id.streamGoalCelebration))
        } finally {
            setScale.invoke(null, 1f)
        }
    }

    @Test
    fun reachingTheGoalCelebratesOnce() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // Every MediaPlayer the screen creates is captured through its shadow, and the empty
        // MediaInfo gives Robolectric media information for any source.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        // The goal is 15: two Roses bring the total to 10, and the third reaches 15.
        backend.setStreamGoal("str_1", "New dress", 15)
        val a = watch()
        backend.viewerTips("str_1", "gift_rose")
        backend.viewerTips("str_1", "gift_rose")
        a.settle()
        // No player was created before the goal was met.
        assertEquals(emptyList<ShadowMediaPlayer>(), players)

        framesHeld {
            backend.viewerTips("str_1", "gift_rose")
            waitUntil { a.shown(R.id.streamGoalCelebration) }
            assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
        }
        backend.viewerTips("str_1", "gift_heart")
        a.settle()
        // The Heart takes the total past the goal, yet the only player ever created is the one for
        // the celebration sound, so the celebration did not play again.
        assertEquals(listOf(R.raw.goal_celebration), players.map { it.sourceResId })
    }
}
