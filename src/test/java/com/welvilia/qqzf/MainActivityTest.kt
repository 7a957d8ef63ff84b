/*
 * Robolectric tests launch MainActivity, take the privacy dialog it shows, and check the styled
 * policy text, its links and both buttons. Each test starts from a cleared SPUtils store and a
 * freshly set-up activity, so the dialog fetched in launch is the one that activity opened. The
 * policy text is read as a Spanned so its colour, bold, underline and clickable spans can be
 * counted and located. Link clicks are checked through the intents that the shadow application
 * captures.
 */
package com.welvilia.qqzf

import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.graphics.Typeface
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.MotionEvent
import android.widget.Button
import android.widget.TextView

import com.blankj.utilcode.util.SPUtils
import com.welvilia.qqzf.privacy.UserPrivacy
import com.welvilia.qqzf.privacy.UserPrivacyDialog

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var activity: MainActivity
    private lateinit var dialog: UserPrivacyDialog

    @Before
    fun launch() {
        // utilcodex keeps its SPUtils across tests: clear what the tests read.
        SPUtils.getInstance().clear()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // getLatestDialog returns the most recently shown dialog, which is the one onCreate just
        // opened; the cast fails if another dialog type came last.
        dialog = ShadowDialog.getLatestDialog() as UserPrivacyDialog
    }

    /**
     * The cast requires the TextView to hold styled text; plain text would throw
     * ClassCastException.
     */
    private fun policy() = dialog.findViewById<TextView>(R.id.wbPolicy).text as Spanned

    @Test
    fun launchShowsThePolicyThatOnlyAButtonCloses() {
        val text = policy()
        assertTrue(dialog.isShowing)
        assertTrue(text.startsWith("您可以通过阅读完整的"))
        assertTrue(text.endsWith("回复。"))
        val colour = activity.getColor(R.color.primary_color)
        val coloured = text.getSpans(0, text.length, ForegroundColorSpan::class.java)
        assertTrue(coloured.isNotEmpty() && coloured.all { it.foregroundColor == colour })
        val bold = text.getSpans(0, text.length, StyleSpan::class.java)
        assertTrue(bold.all { it.style == Typeface.BOLD })
        // Equal counts tie colour and bold together, so a run given only one of the two styles
        // changes a count.
        assertEquals(coloured.size, bold.size)
        val underlined = text.getSpans(0, text.length, UnderlineSpan::class.java).single()
        assertTrue(text.subSequence(text.getSpanStart(underlined), text.getSpanEnd(underlined)).startsWith("您本隐私政策"))
        assertEquals(5, text.getSpans(0, text.length, ClickableSpan::class.java).size)

        dialog.onBackPressed()
        // Neither back nor a touch outside the window may close the dialog; only the buttons do.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10f, -10f, 0))
        assertTrue(dialog.isShowing)
    }

    @Test
    fun eachLinkOpensItsPageInANewTask() {
        val text = policy()
        // Sorting by start offset puts the links in reading order, matching the expected list
        // below, where the privacy page appears twice.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        val urls = links.map { link ->
            link.onClick(dialog.findViewById<TextView>(R.id.wbPolicy)!!)
            // nextStartedActivity removes the intent it returns, so each click's intent is read
            // once.
            val intent = shadowOf(activity.application).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertTrue(intent.flags and FLAG_ACTIVITY_NEW_TASK != 0)
            intent.data
        }
        assertEquals(
            listOf(UserPrivacy.USER, UserPrivacy.PRIVACY, UserPrivacy.LOGIN, UserPrivacy.PRIVACY, UserPrivacy.PERMISSION)
                .map(Uri::parse),
            urls
        )
        assertTrue(dialog.isShowing)
    }

    @Test
    fun agreeRecordsTheTimeAndClosesTheDialog() {
        val before = System.currentTimeMillis()
        dialog.findViewById<Button>(R.id.confirmButton).performClick()
        val agreed = SPUtils.getInstance().getLong("CLEAN_APP_START", -1)
        // A millisecond timestamp between the two clock reads passes: before 1000, after 1005,
        // stored 1003.
        assertTrue(agreed in before..System.currentTimeMillis())
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun disagreeRecordsNothingAndFinishes() {
        dialog.findViewById<Button>(R.id.cancelButton).performClick()
        // Using contains instead of a default means any stored value under the key, even zero,
        // fails.
        assertFalse(SPUtils.getInstance().contains("CLEAN_APP_START"))
        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)
    }
}
