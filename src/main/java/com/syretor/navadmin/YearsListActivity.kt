/*
 * Shows the years for which messages of one chosen type are available, and opens a year's list
 * when tapped. The spinner choice sets messageType and updates the title. It also reloads the
 * adapter on a background thread and starts a network fetch through NavAdminClient. The
 * NavAdminDelegate callbacks then clear the refresh indicator, re-enable the spinner and reload
 * the adapter again. onCreate must register the message database and build the list and spinner
 * before handleIntent runs. A /view-message deep link either opens a stored message directly or
 * switches the spinner to that message's type.
 */
package com.syretor.navadmin

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.messages.AppRater
import app.messages.MessageStoreRegistry
import app.messages.YearsListAdapter
import app.messages.MessageTypes
import app.messages.NavAdminClient
import app.messages.NavAdminDelegate
import app.messages.SingleYearMessages
import com.google.firebase.analytics.FirebaseAnalytics
import com.syretor.navadmin.databinding.ActivityBinding
import kotlin.concurrent.thread

class YearsListActivity : AppCompatActivity(), NavAdminDelegate {
  private lateinit var binding: ActivityBinding
  /**
   * The type currently shown. It is set only from a spinner position through messageTypeAt and is
   * read by the title, the fetch, the reloads and the list's click handler.
   */
  private var messageType = MessageTypes.MessageType.NAVADMIN
  /**
   * Stays null until setupList runs in onCreate, and later uses force-unwrap it, so setupList must
   * come before any spinner selection or delegate callback.
   */
  private var adapter: YearsListAdapter? = null
  private lateinit var analytics: FirebaseAnalytics

  /**
   * Only an ACTION_VIEW intent whose path is /view-message gets past the first checks.
   */
  private fun handleIntent() {
    val intent = intent
    val action = intent.action
    val data = intent.data
    if (Intent.ACTION_VIEW != action) {
      return
    }

    if (data == null || data.path != "/view-message") {
      return
    }

    var type = MessageTypes.MessageType.UNKNOWN
    val title = data.getQueryParameter("type")
    if (title != null) {
      type = MessageTypes.INSTANCE.fromName(title)
    }

    var year = -1
    val yearText = data.getQueryParameter("year")
    val numText = data.getQueryParameter("number")
    var num = -1
    // For type=ALNAV&year=2020&number=5 this gives year 2020 and num 5. If the year parses but the
    // number does not, year keeps its parsed value and num stays -1.
    if (yearText != null && numText != null) {
      try {
        year = yearText.toInt()
        num = numText.toInt()
      }
      catch (e: NumberFormatException) {
        Log.e("main", "Invalid intent year and number $yearText $numText")
      }
    }

    // bail if we don't know what this is supposed to be
    if (type == MessageTypes.MessageType.UNKNOWN) {
      return
    }

    // if we have the message locally, open it directly
    val db = MessageStoreRegistry.INSTANCE.acquire()
    val message = db?.findMessage(type, num, year)
    if (message != null) {
      val messageIntent = Intent(getBaseContext(), IndividualMessage::class.java)
      messageIntent.putExtra("selectedMsgType", MessageTypes.INSTANCE.typeName(type))
      messageIntent.putExtra("selectedMessage", message)
      startActivityForResult(messageIntent, 2)
    }
    else {
      // Try to choose the right selection
      // And if necessary start a new fetch
      val index = when(type) {
        MessageTypes.MessageType.NAVADMIN -> 0
        MessageTypes.MessageType.ALNAV -> 1
        MessageTypes.MessageType.MARADMIN -> 2
        MessageTypes.MessageType.ALMAR -> 3
        else -> 0
      }

      Log.e("main", "spinner index $index")
      // A changed selection fires onItemSelected, which sets messageType, reloads the adapter and
      // starts a fetch for the linked type.
      binding.spinner?.setSelection(index, true)
    }
  }

  private fun fetchMessages() {
    // The refresh indicator and the disabled spinner stay that way until onYearsLoaded resets
    // them, so the type cannot be changed while a fetch is running.
    binding.refresh.isRefreshing = true
    binding.spinner.isEnabled = false
    NavAdminClient.INSTANCE.fetchMessages(messageType, this)
  }

  private fun updateTitle() {
    val title = "${MessageTypes.INSTANCE.typeName(messageType)} messages"
    // The title is set on both the framework and support action bars, and any bar that is absent
    // is skipped by the safe call.
    getActionBar()?.title = title
    getSupportActionBar()?.title = title
  }

  private fun setupList() {
    // Each call builds a new adapter bound to the messageType current at that moment.
    adapter = YearsListAdapter(this, messageType)
    binding.list.adapter = adapter

    binding.list?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
      val intent = Intent(getBaseContext(), MessagesListActivity::class.java)
      intent.putExtra("selectedMsgType", MessageTypes.INSTANCE.typeName(messageType))

      val item = adapter!!.getItem(position)
      intent.putExtra("selectedYear", item as SingleYearMessages)
      startActivityForResult(intent, 1)
    }
  }

  /**
   * Position order must match R.array.messageTypes_Array. For example, 2 gives MARADMIN, and 0 or
   * any unknown position falls back to NAVADMIN.
   */
  private fun messageTypeAt(position: Int): MessageTypes.MessageType
    = when (position) {
        1 -> MessageTypes.MessageType.ALNAV
        2 -> MessageTypes.MessageType.MARADMIN
        3 -> MessageTypes.MessageType.ALMAR
        else -> MessageTypes.MessageType.NAVADMIN
      }

  private fun setupSpinner() {
    val adapter = ArrayAdapter.createFromResource(
      this,
      R.array.messageTypes_Array,
      android.R.layout.simple_spinner_item)
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    binding.spinner?.setAdapter(adapter)
    binding.spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Log.e("main", "Item " + position +" selected")
        messageType = messageTypeAt(position)
        updateTitle()
        // Stored data is reloaded first off the main thread, then the fetch runs, and
        // onYearsLoaded reloads the adapter again once it completes.
        thread {
          this@YearsListActivity.adapter!!.reload(this@YearsListActivity, messageType)
        }
        fetchMessages()
      }
      override fun onNothingSelected(parent: AdapterView<*>?) {
        Log.e("main", "Nothing selected")
      }
    }
  }

  private fun setupRefresh() {
    binding.refresh.setOnRefreshListener(
      SwipeRefreshLayout.OnRefreshListener() {
        fetchMessages()
      }
    )
  }

  // NavAdminDelegate
  override fun onYearsLoaded(messageFetchInstance: NavAdminClient, err: Error?) {
    if (err != null) {
      Log.e("main", "Error fetching years available $err")
    }

    binding.refresh.isRefreshing = false
    binding.spinner.isEnabled = true

    // reload the list contents off the main thread
    thread {
      // Inside this lambda, this still refers to the activity.
      adapter!!.reload(this, messageType)
    }
  }

  override fun onBroadcastLoaded(messageFetchInstance: NavAdminClient, broadcast: String, err: Error?) {
    val prefs = getSharedPreferences("apprater", Context.MODE_PRIVATE)
    // An empty broadcast shows nothing, and a text equal to the saved lastBroadcast is not shown
    // again.
    if (broadcast.length > 0) {
      val lastBroadcast = prefs.getString("lastBroadcast", "")
      if (broadcast != lastBroadcast) {
        val editor = prefs.edit()
        editor.putString("lastBroadcast", broadcast)

        val builder = AlertDialog.Builder(this)

        val alert = builder.create()
        alert.setTitle("Service Advisory")
        alert.setMessage(broadcast)
        alert.setButton(DialogInterface.BUTTON_NEUTRAL, "Dismiss") { dialog, _ ->
          editor.apply()
          dialog.dismiss()
        }

        alert.show()
      }
    }
  }

  override fun onMessageLoaded(messageFetchInstance: NavAdminClient, year: Int, number: Int, error: Error?) {
    // nothing
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The binding must exist before any setup step touches its views.
    binding = ActivityBinding.inflate(layoutInflater);
    setContentView(binding.root)

    // Lets start logging early on
    analytics = FirebaseAnalytics.getInstance(this)

    // Register the shared message database
    val db = app.messages.MessageDatabase(this.applicationContext)
    // Registration comes before handleIntent so that its acquire call can find a database.
    MessageStoreRegistry.INSTANCE.register(db)

    updateTitle()
    setupRefresh()
    setupList()
    // The spinner stays disabled until the first onYearsLoaded.
    binding.spinner.isEnabled = false
    setupSpinner()

    // fetch to display service advisory
    NavAdminClient.INSTANCE.fetchBroadcast(this)

    // ask to rate app
    AppRater.countLaunchAndMaybeShow(this)

    // This runs after setupSpinner, so setSelection in handleIntent reaches a listener that is
    // already attached.
    handleIntent()

    FirebaseAnalytics.getInstance(this).logEvent("ViewAllYears", null)
  }


  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    val inflater: MenuInflater = getMenuInflater()
    inflater.inflate(R.menu.main_options_menu, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // menu_website builds an about dialog whose title carries the installed versionName and whose
    // body is the text of the about.txt asset.
    return when (item.getItemId()) {
      R.id.menu_website -> {
        val builder = AlertDialog.Builder(this)
        val alert = builder.create()

        val pinfo =
          getPackageManager().getPackageInfo(getPackageName(), 0)
        alert.setTitle("NAVADMIN Viewer v" + pinfo.versionName)

        // read from "about.txt" file in Assets folder
        val aboutText = applicationContext.assets
          .open("about.txt")
          .bufferedReader()
          .use {
            // use closes the reader once the whole text has been read.
            it.readText()
          }
        alert.setMessage(aboutText)

        alert.setButton(
          DialogInterface.BUTTON_NEUTRAL,
          "Dismiss"
        ) { dialog, which -> dialog.dismiss() }
        alert.setButton(
          DialogInterface.BUTTON_POSITIVE,
          "Go to developer site"
        ) { dialog, which ->
          val browserIntent =
            Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example"))
          startActivity(browserIntent)
          dialog.dismiss()
        }
        alert.show()

        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }
}
