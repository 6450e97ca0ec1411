/*
 * Shows one message passed in the intent, titled with its type, number and year, such as NAVADMIN
 * 3/2009; a message marked not available shows a fixed notice instead of its body.
 */
package com.syretor.navadmin

import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.messages.AdminMessage

/**
 * Shows one message: type, number and year in the title, and the body in a scrolling text view.
 */
class IndividualMessage : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val type = intent.getStringExtra("selectedMsgType")
    // Throws when the intent carries no message.
    val message = intent.getParcelableExtra<AdminMessage>("selectedMessage")!!

    val title = "$type ${message.messageNumber}/${message.year}"
    // Both action bars are set because, depending on the theme, only one of them may exist.
    actionBar?.title = title
    supportActionBar?.title = title

    val body = TextView(this)
    body.text = if (message.notAvailable) "This message is not available." else message.body
    body.setPadding(24, 24, 24, 24)
    body.setTextIsSelectable(true)
    val scroll = ScrollView(this)
    scroll.addView(body)
    setContentView(scroll)
  }
}
