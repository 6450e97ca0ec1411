/*
 * Drives the download callbacks with hand-built Fuel results and checks what they tell the
 * delegate and what they leave in the database. It then checks the database's replace and search
 * rules, the round trip of type names and the rate prompt's thresholds. Callback tests record each
 * delegate call as a string in told and compare the whole sequence at the end.
 */
package app.messages

import android.app.Activity
import app.messages.MessageTypes.MessageType
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.result.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.io.IOException
import java.net.URL

/** The rules the jobs rest on: the server's answers as the callbacks take them, the database, names and the rate prompt. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
  private val client = NavAdminClient.INSTANCE
  private val url = URL("http://127.0.0.1/x")
  private val request = Fuel.get(url.toString(), null)
  private val told = mutableListOf<String>()
  /**
   * Each call becomes one string: its kind, its details, then the error message, or null when
   * there is none.
   */
  private val delegate = object : NavAdminDelegate {
    override fun onYearsLoaded(navAdminClient: NavAdminClient, error: Error?) { told += "years ${error?.message}" }
    override fun onBroadcastLoaded(navAdminClient: NavAdminClient, broadcast: String, error: Error?) { told += "broadcast '$broadcast' ${error?.message}" }
    override fun onMessageLoaded(navAdminClient: NavAdminClient, number: Int, year: Int, error: Error?) { told += "message $number ${error?.message}" }
  }
  private lateinit var db: MessageDatabase

  @Before
  fun register() {
    // Registers a fresh database and keeps a direct handle to inspect what the callbacks stored.
    MessageStoreRegistry.INSTANCE.register(MessageDatabase(RuntimeEnvironment.getApplication()))
    db = MessageStoreRegistry.INSTANCE.acquire()!!
  }

  /**
   * A null value becomes a failure whose message is HTTP plus the status, which is where texts
   * like HTTP 404 come from; a null value with status 200 still fails.
   */
  private fun <T : Any> answer(status: Int, value: T?): Result<T, FuelError> =
    if (value != null) Result.success(value) else Result.error(FuelError.wrap(IOException("HTTP $status"), Response(url, status)))

  @Test
  fun yearsAnswers() {
    fun years(json: String?) = YearsCallback(ErrorCallback(delegate, client), MessageType.ALNAV, delegate, client)
      .invoke(request, Response(url, 200), answer(200, json?.let { FuelJson(it) }))
    years("""{"status":0,"years":{"2101":{"latestMessageNumber":7,"accessURLPrefix":"p","accessURLSuffix":"s"}}}""")
    years("""{"status":3,"error":"bad type"}""")
    years("""{"status":3}""")
    years("""{"years":{}}""")
    years("""{"status":0}""")
    years(null)
    // Only the first answer, status 0 with a years map, reports no error; status 3 adds the error
    // key's text when present, and a missing status key has a message of its own.
    assertEquals(listOf("years null", "years Status is 3. Data key is bad type", "years Status is 3.",
      "years No status key returned from server.", "years null Constants.SERVER_RESPONSE_YRS_MSGS_KEY", "years HTTP 200"), told)
    // The first answer's year is stored with its latest number and both address pieces.
    assertEquals(SingleYearMessages(2101, 7, "p", "s"), db.getYears(MessageType.ALNAV).first { it.year == 2101 })
  }

  @Test
  fun messageAnswers() {
    fun message(number: Int, status: Int, body: String?): AdminMessage {
      MessageCallback(number, SingleYearMessages(2102, 9, "", ""), url, delegate, client, MessageType.ALNAV)
        .invoke(request, Response(url, status), answer(status, body?.toByteArray()))
      return db.findMessage(MessageType.ALNAV, number, 2102)!!
    }
    val text = message(1, 200, "SUBJ/PAY//\nbody")
    assertTrue(text.isDownloaded && !text.notAvailable)
    // The subject is the text between SUBJ/ and //, the body is the whole reply and the weblink is
    // the request address.
    assertEquals(listOf("PAY", "SUBJ/PAY//\nbody", url.toString()), listOf(text.subject, text.body, text.weblink))
    assertTrue(message(2, 200, "").notAvailable)
    assertTrue(message(3, 404, null).notAvailable)
    assertTrue(message(4, 204, "x").notAvailable)
    val failed = message(5, 500, null)
    // A server error leaves the stored message neither downloaded nor unavailable.
    assertFalse(failed.notAvailable || failed.isDownloaded)
    assertEquals(listOf("message 1 null", "message 2 Empty response from server.", "message 3 HTTP 404",
      "message 4 Server returned status 204", "message 5 HTTP 500"), told)
  }

  @Test
  fun broadcastAnswers() {
    fun broadcast(status: Int, text: String?) =
      BroadcastCallback(delegate, client).invoke(request, Response(url, status), answer(status, text?.toByteArray()))
    broadcast(200, "Down")
    broadcast(200, "")
    broadcast(404, null)
    broadcast(500, null)
    // A failed broadcast fetch still hands the delegate an empty text, along with the error.
    assertEquals(listOf("broadcast 'Down' null", "broadcast '' null", "broadcast '' HTTP 404", "broadcast '' HTTP 500"), told)
  }

  @Test
  fun databaseReplacesSearchesOneYearAndKeepsAddressPieces() {
    db.insertMessages(MessageType.MARADMIN, listOf(AdminMessage(1, 2103, "", "", "", "old payroll", false, true)))
    db.insertMessages(MessageType.MARADMIN, listOf(AdminMessage(1, 2103, "", "", "", "new payment", false, true),
      AdminMessage(2, 2104, "", "", "", "payment again", false, true)))
    // A second insert with the same number and year replaces the first body.
    assertEquals(listOf("new payment"), db.getMessagesForYear(MessageType.MARADMIN, 2103).map { it.body })
    // pay finds message 1 through payment but not message 2, which is in 2104; payr finds nothing
    // once payroll is replaced, and ment finds nothing because it does not begin a word.
    assertEquals(listOf(1), db.searchMessages(MessageType.MARADMIN, "pay", 2103).map { it.messageNumber })
    assertEquals(0, db.searchMessages(MessageType.MARADMIN, "payr", 2103).size)
    assertEquals(0, db.searchMessages(MessageType.MARADMIN, "ment", 2103).size)
    db.insertYears(MessageType.MARADMIN, listOf(SingleYearMessages(2103, 5, "pre", "suf")))
    assertEquals(SingleYearMessages(2103, 5, "pre", "suf"), db.getYears(MessageType.MARADMIN).first { it.year == 2103 })
  }

  @Test
  fun typeNames() {
    for (type in MessageType.values()) {
      assertEquals(type, MessageTypes.INSTANCE.fromName(MessageTypes.INSTANCE.typeName(type)))
    }
    // The lower-case name maps to UNKNOWN, so the name lookup is case-sensitive.
    assertEquals(MessageType.UNKNOWN, MessageTypes.INSTANCE.fromName("navadmin"))
  }

  @Test
  fun ratePromptNeedsSevenLaunchesAndThreeDays() {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val prefs = activity.getSharedPreferences("apprater", 0)
    fun shows(launch: Long, millisAgo: Long): Boolean {
      // The stored count is one below the launch each case names, and the first launch lies
      // millisAgo in the past.
      prefs.edit().putLong("launch_count", launch - 1).putLong("date_firstlaunch", System.currentTimeMillis() - millisAgo).commit()
      // Cleared so each case sees only a dialog its own call opened.
      ShadowDialog.reset()
      AppRater.countLaunchAndMaybeShow(activity)
      return ShadowDialog.getLatestDialog() != null
    }
    val days3 = 3 * 86400000L
    // Six launches fail however long ago the first was; seven launches one minute short of three
    // days fail; seven or more launches at three days pass.
    assertFalse(shows(6, 10 * days3))
    assertFalse(shows(7, days3 - 60000))
    assertTrue(shows(7, days3))
    assertTrue(shows(20, days3))
  }
}
