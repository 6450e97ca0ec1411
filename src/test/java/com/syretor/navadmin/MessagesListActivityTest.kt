/*
 * Checks the message list screen against the local server and the emptied database from
 * ServerTest. It covers rows filling in as fetches end, the refetch of a failed message on the
 * next opening, the choice of year when none is passed, the cap of five fetches at once, searching
 * and cancelling, and opening a message.
 */
package com.syretor.navadmin

import android.content.Intent
import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import app.messages.AdminMessage
import app.messages.MessageStoreRegistry
import app.messages.MessageTypes.MessageType
import app.messages.SingleYearMessages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MessagesListActivityTest : ServerTest() {
  private fun MessagesListActivity.list() = requireViewById<ListView>(R.id.messageList)

  /**
   * Without a year the screen picks one itself, as the first test's end checks.
   */
  private fun yearScreen(type: String, year: SingleYearMessages? = null): MessagesListActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), MessagesListActivity::class.java)
    intent.putExtra("selectedMsgType", type)
    if (year != null) intent.putExtra("selectedYear", year)
    return open(MessagesListActivity::class.java, intent)
  }

  private fun store(vararg messages: AdminMessage) {
    // Stored directly, so the screen shows these messages without a fetch.
    MessageStoreRegistry.INSTANCE.acquire()!!.insertMessages(MessageType.NAVADMIN, messages.toList())
  }

  @Test
  fun tappingAYearListsItsMessagesAsTheyArrive() {
    // Message 1 has a subject, 2 is empty, 3 is absent and 4 is a folder rather than a file.
    write("NAVADMIN/2007/1.txt", "UNCLASSIFIED//\nSUBJ/FIRST THING//\nBody one")
    write("NAVADMIN/2007/2.txt", "")
    File(folder.root, "NAVADMIN/2007/4.txt").mkdirs()
    val years = launch()
    val yearList = years.requireViewById<ListView>(R.id.list)
    // The folder named 4.txt counts toward the year's latest number, so the year lists four rows.
    settle { yearList.adapter.count == 1 }
    yearList.performItemClick(null, 0, 0)
    val intent = shadowOf(years).nextStartedActivity
    var activity = open(MessagesListActivity::class.java, intent)
    assertEquals("NAVADMIN 2007", activity.actionBar!!.title)
    settle { activity.list().adapter.count == 4 }
    // Absent and empty replies both read Not available; message 4's fetch fails and it stays
    // Downloading.
    assertEquals(listOf("NAVADMIN 4/2007 Downloading...", "NAVADMIN 3/2007 Not available",
      "NAVADMIN 2/2007 Not available", "NAVADMIN 1/2007 FIRST THING"), rows(activity.list()))
    // The message that failed is fetched on the next opening.
    File(folder.root, "NAVADMIN/2007/4.txt").delete()
    write("NAVADMIN/2007/4.txt", "SUBJ/FOURTH//")
    activity = open(MessagesListActivity::class.java, intent)
    settle { rows(activity.list())[0] == "NAVADMIN 4/2007 FOURTH" }
    // Opened without a year: the newest stored one, or none and the screen closes.
    assertEquals("NAVADMIN 2007", yearScreen("NAVADMIN").actionBar!!.title)
    // No ALMAR year is stored, so the screen finishes itself.
    assertTrue(yearScreen("ALMAR").isFinishing)
  }

  @Test
  fun atMostFiveMessagesAreFetchedAtOnce() {
    for (n in 1..7) write("NAVADMIN/2010/$n.txt", "SUBJ/N$n//")
    val sent = pool.taskCount
    // Replies wait on the main looper until settle(), so the sixth fetch waits for a permit.
    val activity = yearScreen("NAVADMIN", SingleYearMessages(2010, 7, "", ""))
    // Gives the pool time to receive every fetch the screen can start.
    Thread.sleep(500)
    assertEquals(5, pool.taskCount - sent)
    settle { activity.list().adapter.count == 7 }
  }

  @Test
  fun searchShowsTheYearsHitsWithSnippetsUntilCleared() {
    store(AdminMessage(1, 2008, "", "", "SUBJ/ONE", "monthly payment schedule", false, true),
      AdminMessage(2, 2008, "", "", "SUBJ/TWO", "uniform update", false, true))
    val activity = yearScreen("NAVADMIN", SingleYearMessages(2008, 2, "", ""))
    settle { activity.list().adapter.count == 2 }
    val input = activity.requireViewById<EditText>(R.id.searchInput)
    fun search(term: String, hits: Int) {
      input.requestFocus()
      input.setText(term)
      input.onEditorAction(KeyEvent.KEYCODE_ENTER)
      settle { activity.list().adapter.count == hits }
    }
    // A leading quote in the term still finds the one payment message, and its row shows the
    // snippet.
    search("\"pay", 1)
    assertEquals(listOf("NAVADMIN 1/2008 monthly payment schedule"), rows(activity.list()))
    // A blank term brings back both rows.
    search(" ", 2)
    search("uni", 1)
    assertEquals(listOf("NAVADMIN 2/2008 uniform update"), rows(activity.list()))
    activity.requireViewById<Button>(R.id.cancelButton).performClick()
    // Read without settle: the full list is back straight away.
    assertEquals(2, activity.list().adapter.count)
  }

  @Test
  fun tappingAMessageShowsIt() {
    store(AdminMessage(3, 2009, "", "", "SUBJ/THREE", "The third message", false, true))
    val screen = yearScreen("NAVADMIN", SingleYearMessages(2009, 3, "", ""))
    settle { screen.list().adapter.count == 3 }
    // Row 0 is message 3, the newest.
    screen.list().performItemClick(null, 0, 0)
    val message = open(IndividualMessage::class.java, shadowOf(screen).nextStartedActivity)
    assertEquals("NAVADMIN 3/2009", message.actionBar!!.title)
    // The content view is a scroll view whose first child is the body text.
    assertEquals("The third message", shadowOf(message).contentView.let { (it as android.view.ViewGroup).getChildAt(0) as TextView }.text.toString())
  }
}
