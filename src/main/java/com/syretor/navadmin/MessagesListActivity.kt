/*
 * Shows one year's messages of one type as a list, fetches in the background every message of that
 * year that is not yet stored, and lets the user search the list. onCreate takes the type and year
 * from the launching intent, or falls back to the first year the local database lists, then sets
 * up the title, list adapter and search input before starting the download thread. Each fetch
 * reports back through onMessageLoaded, which refreshes that row and returns the permit that
 * downloadMessages took from the shared download semaphore. Each search gets its own one-permit
 * semaphore, and the previous one is drained before a new search or a clear.
 */
package com.syretor.navadmin

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.appcompat.app.AppCompatActivity
import app.messages.MessageDatabase
import app.messages.MessagesListAdapter
import app.messages.MessageStoreRegistry
import app.messages.MessageTypes
import app.messages.MessageTypes.MessageType
import app.messages.MessageTypes.SearchState
import app.messages.NavAdminClient
import app.messages.NavAdminDelegate
import app.messages.SingleYearMessages
import com.google.firebase.analytics.FirebaseAnalytics
import com.syretor.navadmin.databinding.MessagesListBinding
import java.util.concurrent.Semaphore
import kotlin.concurrent.thread

class MessagesListActivity : AppCompatActivity(), NavAdminDelegate {
    private lateinit var binding: MessagesListBinding
    private var messageType = MessageType.NAVADMIN
    private var selectedYear: SingleYearMessages? = null
    private var messageAdapter: MessagesListAdapter? = null
    /**
     * Permits of the current search; null until the first search, replaced by each startSearch and
     * drained by clearSearch.
     */
    private var searchPermits: Semaphore? = null

    private fun clearSearch() {
        // Drained first so the running search's semaphore is left with no permits before the
        // adapter is switched to SearchOff.
        searchPermits?.drainPermits()
        messageAdapter!!.setSearchState(SearchState.SearchOff, null, null, null)
        binding.searchInput.setText(null)
        hideKeyboard()
    }

    private fun hideKeyboard() {
        val imm = applicationContext.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Does nothing when no view holds focus, as after an earlier hideKeyboard.
        imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        currentFocus?.clearFocus()
    }

    private fun startSearch(searchTerm: String) {
        searchPermits?.drainPermits()
        binding.cancelButton.isEnabled = true
        // A new semaphore per search, so draining the old one just above never empties the permits
        // of this new search.
        val permits = Semaphore(1)
        searchPermits = permits
        // The adapter's search runs off the main thread; this activity goes along as the third
        // argument.
        thread {
            messageAdapter!!.setSearchState(SearchState.SearchInProgress, searchTerm, this, permits)
        }
        FirebaseAnalytics.getInstance(this).logEvent("PerformMessageSearch", null)
    }

    override fun onYearsLoaded(
        messageFetchInstance: NavAdminClient,
        errors: Error?
    ) {
    }

    /**
     * Runs on the thread started in onCreate. For example, with latestMessageNumber 4 and messages
     * 1 and 3 stored as downloaded, the flags become [true, false, true, false], and messages 4
     * and then 2 are fetched.
     */
    private fun downloadMessages() {
        // A missing registry instance is created and registered; each acquire is paired with the
        // release after the query.
        var databaseInstance = MessageStoreRegistry.INSTANCE.acquire()
        if (databaseInstance == null) {
            databaseInstance = MessageDatabase(this.applicationContext)
            MessageStoreRegistry.INSTANCE.register(databaseInstance)
        }
        val messages = databaseInstance.getMessagesForYear(messageType, selectedYear!!.year)
        MessageStoreRegistry.INSTANCE.release()
        // Index i stands for message number i + 1, so stored message numbers must lie between 1
        // and latestMessageNumber.
        val messagesToNotDownload = ArrayList<Boolean>(selectedYear!!.latestMessageNumber)
        for (i in 0 until selectedYear!!.latestMessageNumber) {
            messagesToNotDownload.add(false)
        }
        for (m in messages) {
            if (m.isDownloaded) {
                messagesToNotDownload[m.messageNumber - 1] = true
            }
        }

        for (i in messagesToNotDownload.indices.reversed()) {
            if (!messagesToNotDownload[i]) {
                // Blocks this thread while five fetches are outstanding; the loop only moves on as
                // onMessageLoaded releases permits.
                downloadSemaphore().acquire()
                NavAdminClient.INSTANCE.fetchMessage(messageType, selectedYear!!, i + 1, this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MessagesListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val intent = this.intent
        // The !! throws if the extra is absent or the lookup yields null.
        messageType = intent.getStringExtra("selectedMsgType")?.let { MessageTypes.INSTANCE.fromName(it) }!!
        selectedYear = intent.getParcelableExtra("selectedYear")
        // With no year in the intent, the first year listed for this type is used; if there is
        // none, the activity finishes before any setup.
        if (selectedYear == null) {
            var instance = MessageStoreRegistry.INSTANCE.acquire()
            if (instance == null) {
                instance = MessageDatabase(this.applicationContext)
                MessageStoreRegistry.INSTANCE.register(instance)
            }
            this.selectedYear = instance.getYears(messageType)
                .firstOrNull()
            MessageStoreRegistry.INSTANCE.release()
            if (selectedYear == null) {
                finish()
                return
            }
        }
        updateTitle()
        setupList()
        setupSearch()
        // Started after setupList because onMessageLoaded dereferences messageAdapter.
        thread { downloadMessages() }
        var firebaseBundle: Bundle? = null
        // Always true here, since a null year returned earlier.
        if (selectedYear != null) {
            firebaseBundle = Bundle()
            firebaseBundle.putInt("year", selectedYear!!.year)
        }
        FirebaseAnalytics.getInstance(this).logEvent("ViewedYear", firebaseBundle)
    }

    private fun updateTitle(){
        val title = "${MessageTypes.INSTANCE.typeName(messageType)} ${selectedYear!!.year}"
        actionBar?.title=  title
        supportActionBar?.title = title
    }

    private fun setupList(){
        messageAdapter = MessagesListAdapter(this, messageType, selectedYear!!)
        binding.messageList.adapter = messageAdapter
        messageAdapter!!.setDelegate(this)

        val inboxListView = binding.messageList
        inboxListView?.onItemClickListener =
            OnItemClickListener { adapterView: AdapterView<*>, view: View?, i: Int, l: Long ->
                // Launch message view activity
                val individualMessageIntent = Intent(baseContext, IndividualMessage::class.java)
                individualMessageIntent.putExtra("selectedMsgType", MessageTypes.INSTANCE.typeName(messageType))
                // The tapped row index picks the message; request code 2 marks the result.
                individualMessageIntent.putExtra("selectedMessage", messageAdapter!!.getMessage(i))
                this.startActivityForResult(individualMessageIntent, 2)
            }


    }

    private fun setupSearch(){
        binding.searchInput.setImeActionLabel("Search", KeyEvent.KEYCODE_ENTER)

        binding.searchInput?.setOnEditorActionListener(
            OnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? ->
                if (v.text.isBlank()) {
                    clearSearch()
                } else {
                    startSearch(v.text.toString())
                }
                // Matches the action id set with the label above; returning true marks every
                // editor action as handled.
                if (actionId == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard()
                }
                return@OnEditorActionListener true
            })

        // The button disables itself and is enabled again only by startSearch.
        binding.cancelButton?.setOnClickListener {
            binding.cancelButton.isEnabled = false
            clearSearch()
        }

    }

    /**
     * The row is refreshed and the permit returned whether or not the fetch failed, so a failed
     * fetch does not keep a download slot.
     */
    override fun onMessageLoaded(
        messageFetchInstance: NavAdminClient,
        messageNo: Int,
        year: Int,
        error: Error?
    ) {
        if (error != null) {
            Log.e("main", "Error fetching message $messageNo $year $error")
        } else {
            Log.e("main", "Fetch message success $messageNo $year")
        }

        messageAdapter!!.updateMessage(messageNo, this)
        downloadSemaphore().release()
    }

    override fun onBroadcastLoaded(
        messageFetchInstance: NavAdminClient,
        broadcast: String,
        errors: Error?
    ) {
    }

    /**
     * Held in the companion, so every instance of this activity shares the same five slots; the
     * fair flag serves waiting threads in arrival order.
     */
    companion object {
        // One semaphore for all downloads, so at most five message fetches run at once.
        private val downloadPermits = Semaphore(5, true)

        fun downloadSemaphore(): Semaphore {
            return downloadPermits
        }
    }
}
