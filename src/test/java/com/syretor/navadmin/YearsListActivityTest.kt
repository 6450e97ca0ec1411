/*
 * Checks the years screen against the local server: the year list and its order, stored years kept
 * when fetches fail, switching type by spinner and by link, pull-to-refresh, the service advisory,
 * the rate prompt and the about dialog. Tests wait with settle until usable holds, meaning the
 * refresh has stopped and the spinner is enabled.
 */
package com.syretor.navadmin

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.messages.AdminMessage
import app.messages.MessageStoreRegistry
import app.messages.MessageTypes.MessageType
import app.messages.SingleYearMessages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class YearsListActivityTest : ServerTest() {
  private fun YearsListActivity.list() = requireViewById<ListView>(R.id.list)
  private fun YearsListActivity.spinner() = requireViewById<Spinner>(R.id.spinner)
  private fun YearsListActivity.refresh() = requireViewById<SwipeRefreshLayout>(R.id.refresh)
  private fun YearsListActivity.usable() = !refresh().isRefreshing && spinner().isEnabled

  /**
   * Searches the view tree depth first for a text view with exactly this text and clicks the first
   * match; false means none was found or its click ran no listener.
   */
  private fun click(view: View, text: String): Boolean {
    if (view is TextView && view.text.toString() == text) return view.performClick()
    return view is ViewGroup && (0 until view.childCount).any { click(view.getChildAt(it), text) }
  }

  @Test
  fun launchListsTheFetchedYearsNewestFirst() {
    write("NAVADMIN/2001/1.txt", "a")
    write("NAVADMIN/2002/3.txt", "c")
    val activity = launch()
    // With no type in the launch intent, the title names NAVADMIN.
    settle { activity.usable() && activity.list().adapter.count == 2 }
    assertEquals("NAVADMIN messages", activity.actionBar!!.title)
    assertEquals(listOf("2002 Latest message: 3", "2001 Latest message: 1"), rows(activity.list()))
  }

  @Test
  fun failedFetchesLeaveTheStoredListAndAUsableScreen() {
    val db = MessageStoreRegistry.INSTANCE.acquire()!!
    db.insertYears(MessageType.NAVADMIN, listOf(SingleYearMessages(1999, 4, "p", "s")))
    // The server doesn't know NAVADMIN: it answers a non-zero status.
    var activity = launch()
    settle { activity.usable() }
    // The stored 1999 year stays listed after the status error.
    assertEquals(listOf("1999 Latest message: 4"), rows(activity.list()))
    // No server at all.
    server.stop()
    activity = launch()
    settle { activity.usable() }
    // With no server listening the fetch fails, and the stored year is still listed.
    assertEquals(listOf("1999 Latest message: 4"), rows(activity.list()))
  }

  @Test
  fun choosingATypeChangesTitleListAndFetch() {
    write("ALNAV/2003/2.txt", "b")
    val activity = launch()
    settle { activity.usable() }
    // Spinner position 1 is ALNAV, so the title and list follow that type.
    activity.spinner().setSelection(1)
    settle { activity.usable() && activity.list().adapter.count == 1 }
    assertEquals("ALNAV messages", activity.actionBar!!.title)
    assertEquals(listOf("2003 Latest message: 2"), rows(activity.list()))
  }

  @Test
  fun pullingDownFetchesTheYearsAgain() {
    write("NAVADMIN/2004/1.txt", "a")
    val activity = launch()
    settle { activity.usable() && activity.list().adapter.count == 1 }
    write("NAVADMIN/2005/6.txt", "f")
    val refresh = activity.refresh()
    val time = SystemClock.uptimeMillis()
    // A drag from y 10 down to y 300 starts the refresh, which is checked before any fetch has
    // been handled.
    refresh.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50f, 10f, 0))
    refresh.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 50f, 300f, 0))
    assertTrue(refresh.isRefreshing)
    settle { activity.usable() && activity.list().adapter.count == 2 }
    // The new year comes first.
    assertEquals("2005 Latest message: 6", rows(activity.list())[0])
  }

  @Test
  fun serviceAdvisoryShowsEachNewTextOnce() {
    write("broadcast.txt", "Down on Saturday")
    var activity = launch()
    settle { activity.usable() }
    val alert = ShadowAlertDialog.getLatestAlertDialog()
    assertEquals("Service Advisory", shadowOf(alert).title)
    assertEquals("Down on Saturday", shadowOf(alert).message)
    // After the neutral button, a launch with the same text opens no new dialog.
    alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
    activity = launch()
    settle { activity.usable() }
    assertSame(alert, ShadowAlertDialog.getLatestAlertDialog())
    write("broadcast.txt", "Back on Sunday")
    activity = launch()
    settle { activity.usable() }
    // A changed text is shown again.
    assertEquals("Back on Sunday", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    // An empty text or none shows nothing.
    ShadowAlertDialog.reset()
    write("broadcast.txt", "")
    activity = launch()
    settle { activity.usable() }
    File(folder.root, "broadcast.txt").delete()
    activity = launch()
    settle { activity.usable() }
    // Since the reset, neither an empty text nor a missing file opened a dialog.
    assertNull(ShadowAlertDialog.getLatestAlertDialog())
  }

  @Test
  fun ratePromptComesOnTheSeventhLaunchAfterThreeDays() {
    val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0)
    // Six stored launches and a first launch exactly three days back make this launch the seventh.
    prefs.edit().putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 3 * 86400000L).commit()
    var activity = launch()
    var dialog = ShadowDialog.getLatestDialog()
    assertTrue(dialog.isShowing)
    assertTrue(click(dialog.window!!.decorView, "Rate NAVADMIN Viewer"))
    // Rating opens the app's store page.
    assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.navadmin"), shadowOf(activity).nextStartedActivity.data)
    launch()
    val later = ShadowDialog.getLatestDialog()
    // The prompt returns on the next launch after rating, and again after Remind me later.
    assertNotSame(dialog, later)
    assertTrue(click(later.window!!.decorView, "Remind me later"))
    launch()
    dialog = ShadowDialog.getLatestDialog()
    assertNotSame(later, dialog)
    assertTrue(click(dialog.window!!.decorView, "No, thanks"))
    // No, thanks closes the dialog, and the next launch opens none, so the latest dialog stays
    // this one.
    assertFalse(dialog.isShowing)
    activity = launch()
    assertSame(dialog, ShadowDialog.getLatestDialog())
  }

  @Test
  fun aboutShowsVersionAndTextAndOpensTheDeveloperSite() {
    val activity = launch()
    shadowOf(activity).clickMenuItem(R.id.menu_website)
    val alert = ShadowAlertDialog.getLatestAlertDialog()
    assertEquals("NAVADMIN Viewer v1.0", shadowOf(alert).title)
    // The message is the asset file's text, read here from the source tree.
    assertEquals(File("src/main/assets/about.txt").readText(), shadowOf(alert).message)
    alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    // Settled before the started activity is read.
    settle()
    assertEquals(Uri.parse("http://developer.example"), shadowOf(activity).nextStartedActivity.data)
  }

  @Test
  fun linkOpensAStoredMessageOrSwitchesToItsType() {
    val db = MessageStoreRegistry.INSTANCE.acquire()!!
    db.insertMessages(MessageType.NAVADMIN, listOf(AdminMessage(4, 2006, "", "", "SUBJ/X", "text", false, true)))
    fun link(type: String) = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.example/view-message?type=$type&year=2006&number=4"))
    var activity = launch(link("NAVADMIN"))
    // The stored message opens straight away in IndividualMessage, passed as the selectedMessage
    // extra.
    val opened = shadowOf(activity).nextStartedActivity
    assertEquals(IndividualMessage::class.java.name, opened.component!!.className)
    assertEquals(4, opened.getParcelableExtra<AdminMessage>("selectedMessage")!!.messageNumber)
    activity = launch(link("MARADMIN"))
    // A known type with no stored message switches the screen to that type.
    settle { activity.usable() }
    assertEquals("MARADMIN messages", activity.actionBar!!.title)
    activity = launch(link("OTHER"))
    settle { activity.usable() }
    assertEquals("NAVADMIN messages", activity.actionBar!!.title)
    // An unknown type falls back to NAVADMIN and opens nothing.
    assertNull(shadowOf(activity).nextStartedActivity)
  }
}
