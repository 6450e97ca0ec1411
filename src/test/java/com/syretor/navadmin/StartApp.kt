/*
 * Serves the stubs/sample folder, relative to the working directory, launches the years screen
 * through the launcher intent and prints its title, selected type and rows. It asserts nothing:
 * the main looper runs until the refresh stops and the list has rows, or until 20 seconds pass,
 * and whatever is shown then is printed.
 */
package com.syretor.navadmin

import android.os.Looper
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.MessageServer
import java.io.File

/**
 * The app's start, out of the plain test run: serves stubs/sample, launches the app through the
 * manifest's launcher intent and prints what the years screen shows once the years have arrived.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
  @Test
  fun start() {
    val server = MessageServer.start(File("stubs/sample"), 0)
    // Points the app at the local server, as ServerTest does.
    System.setProperty("navadmin.server", server.baseUrl())
    val context = RuntimeEnvironment.getApplication()
    val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
    val activity = Robolectric.buildActivity(YearsListActivity::class.java, launch).setup().get()
    val list = activity.requireViewById<ListView>(R.id.list)
    val refresh = activity.requireViewById<SwipeRefreshLayout>(R.id.refresh)
    val deadline = System.currentTimeMillis() + 20000
    // Waits for both the end of the refresh and a first row.
    while ((refresh.isRefreshing || list.adapter.count == 0) && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(50)
    }
    println("Title: " + activity.actionBar?.title)
    println("Type: " + activity.requireViewById<Spinner>(R.id.spinner).selectedItem)
    for (i in 0 until list.adapter.count) {
      val row = list.adapter.getView(i, null, list)
      println("  " + row.requireViewById<TextView>(android.R.id.text1).text + "  " + row.requireViewById<TextView>(android.R.id.text2).text)
    }
    server.stop()
  }
}
