package com.syretor.navadmin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import app.messages.MessageDatabase
import app.messages.MessageStoreRegistry
import com.github.kittinunf.fuel.core.FuelManager
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.MessageServer
import java.io.File
import java.util.concurrent.ThreadPoolExecutor

/**
 * Runs each test against the stand-in server on a free port, serving a folder that the test fills,
 * with the shared database (registered as the app does) emptied of what earlier tests stored.
 */
abstract class ServerTest {
  @get:Rule val folder = TemporaryFolder()
  lateinit var server: MessageServer

  @Before
  fun startServer() {
    // Port 0 lets the server take a free port.
    server = MessageServer.start(folder.root, 0)
    // The property is cleared in stopServer, so no later test sees a stopped server's address.
    System.setProperty("navadmin.server", server.baseUrl())
    MessageStoreRegistry.INSTANCE.register(MessageDatabase(RuntimeEnvironment.getApplication()))
    val db = MessageStoreRegistry.INSTANCE.acquire()!!
    // Every type's tables are emptied, the virtual search table too, so no earlier row can show up
    // in lists or searches.
    for (type in listOf("navadmin", "alnav", "maradmin", "almar")) {
      for (table in listOf("_years", "_messages", "_messages_virtual")) {
        db.writableDatabase.delete(type + table, null, null)
      }
    }
    // This balances the acquire above.
    MessageStoreRegistry.INSTANCE.release()
  }

  @After
  fun stopServer() {
    // Replies still on their way are handled, so no download permit is lost with the main looper.
    settle()
    server.stop()
    System.clearProperty("navadmin.server")
  }

  fun write(path: String, text: String) {
    val file = File(folder.root, path)
    file.parentFile.mkdirs()
    file.writeText(text)
  }

  fun launch(intent: Intent? = null): YearsListActivity {
    val context = RuntimeEnvironment.getApplication()
    val start = intent ?: context.packageManager.getLaunchIntentForPackage(context.packageName)
    return Robolectric.buildActivity(YearsListActivity::class.java, start).setup().get()
  }

  fun <T : Activity> open(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()

  /** The pool that runs the app's requests. */
  val pool get() = FuelManager.instance.executorService as ThreadPoolExecutor

  /** Runs the main looper until no request is in flight and done() holds. */
  fun settle(done: () -> Boolean = { true }) {
    val deadline = System.currentTimeMillis() + 10000
    while (System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle()
      // Equal counts mean no request is queued or running.
      if (pool.taskCount == pool.completedTaskCount && done()) {
        // The looper is idled again because the last request may have posted its reply between the
        // first idle and the count check.
        shadowOf(Looper.getMainLooper()).idle()
        return
      }
      Thread.sleep(20)
    }
    assertTrue("timed out", false)
  }

  fun rows(list: ListView): List<String> = (0 until list.adapter.count).map {
    // A null convertView makes each row a new view, so the text of earlier rows isn't overwritten.
    val row = list.adapter.getView(it, null, list)
    row.requireViewById<TextView>(android.R.id.text1).text.toString() + " " + row.requireViewById<TextView>(android.R.id.text2).text
  }
}
