/*
 * Shows every notification grouped under one title and package, opens a notification's target app
 * on tap, and lets the user reply inline when the latest incoming notification has a registered
 * RemoteInput. onCreate reads the TitleWithNoti extra, and initView builds the toolbar, the list
 * and the reply box from it. The view model then fetches the stored notifications for that title
 * and package, and its observer refreshes the adapter and marks them read. Replies go through
 * PendingIntents held in NotificationService maps and are saved as local notifications whose actor
 * is "You".
 */
package com.midazo.notificationios.ui.noti

import android.app.PendingIntent
import android.app.RemoteInput
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.midazo.notificationios.R
import com.midazo.notificationios.data.model.Notification
import com.midazo.notificationios.data.model.TitleWithNoti
import com.midazo.notificationios.service.NotificationService
import com.midazo.notificationios.ui.adapter.NotiAdapter
import com.midazo.notificationios.ui.main.MainViewModel
import com.midazo.notificationios.utils.Constant
import com.midazo.notificationios.utils.distinctUntilChanged

class ListNotiActivity : AppCompatActivity() {

    /**
     * Every later access uses !!, so starting this activity without the extra crashes.
     */
    private var titleWithNoti: TitleWithNoti? = null
    private lateinit var notiAdapter: NotiAdapter
    private lateinit var viewModel: MainViewModel

    /**
     * Latest notification whose actor is not "You"; its key selects both the RemoteInput list and
     * the action PendingIntent used for replies.
     */
    private var lastNoti: Notification? = null

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_noti)
        // Must be assigned before initView, which dereferences it straight away.
        titleWithNoti = intent.getParcelableExtra(Constant.LISTTITLE_2_LISTNOTI)

        initView()
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        viewModel.init(this)
        // Requires a TitleWithNoti under the Constant.LISTTITLE_2_LISTNOTI extra.
        viewModel.fetchNotiByTitle(titleWithNoti!!.title.title, titleWithNoti!!.title.packageName)

        viewModel.listNotiByTitle.distinctUntilChanged().observe(this, {
            Log.d("updateee", "onCreate: aaaaaaaaa")
            notiAdapter.updateData(it)
            // Sets the read flag on each emitted item, then asks the view model to mark this
            // title's notifications read.
            it.forEach{
                it.isReaded = true
            }
            viewModel.readNotiByTitle(titleWithNoti!!.title.title, titleWithNoti!!.title.packageName)
        })
    }

    private fun initView() {

        firebaseAnalytics = Firebase.analytics
        initToolbar()
        initRecyclerView()
        // Skip the user's own replies to find the latest incoming notification
        var i = 0
        // Needs at least one entry not written by "You": for [You, You, X], i ends at 2; if there
        // is no such entry, the index runs past the list and the lookup throws.
        while (titleWithNoti!!.listNoties[i].actor == "You")
            i++
        lastNoti = titleWithNoti!!.listNoties[i]
        // Null when the service has no RemoteInput stored for this key, and the run branch then
        // hides the input box and send button.
        val remoteInputs = NotificationService.remoteInputMap[lastNoti!!.key]

        remoteInputs?.let { remoteInput ->
            findViewById<ImageView>(R.id.imgBtnSend).setOnClickListener {
                firebaseAnalytics.logEvent("prox_Message_Detail"){
                    param("event_type","click_Send")
                }
                sendReply(remoteInput, lastNoti!!)
            }
        } ?: run {
            val editText = findViewById<EditText>(R.id.edt_chat_input)
            editText.visibility = View.GONE
            val imgBtnSend = findViewById<ImageView>(R.id.imgBtnSend)
            imgBtnSend.visibility = View.GONE
        }
    }

    /**
     * Puts the typed text into a bundle and attaches it to a blank intent. It fires the
     * notification's action PendingIntent with that intent, and only on success saves a "You" copy
     * and clears the input.
     */
    private fun sendReply(remoteInputs: List<RemoteInput>, lastNoti: Notification) {
        // Set up the input
        val localIntent = Intent()
        val localBundle = Bundle()
        remoteInputs.forEach {
            Log.i("abcccc", "RemoteInput: " + it.resultKey)
            // The same text is stored under every result key.
            localBundle.putCharSequence(it.resultKey, findViewById<EditText>(R.id.edt_chat_input).text.toString())
        }

        // Places the results on the intent so the receiving app can read them with
        // RemoteInput.getResultsFromIntent.
        RemoteInput.addResultsToIntent(remoteInputs.toTypedArray(), localIntent, localBundle)
        val pendingIntent = NotificationService.actionIntentMap[lastNoti.key]
        pendingIntent?.let {
            try {
                // localIntent acts as the fill-in intent, carrying the reply results to the
                // target.
                it.send(this@ListNotiActivity, 0, localIntent)
                // Reuses lastNoti's id, key, package and title so the reply lists under the same
                // title, with the typed text and the current time.
                val yourNoti = Notification(
                    lastNoti.idNoti,
                    lastNoti.key,
                    lastNoti.srcPackage,
                    lastNoti.title,
                    "You",
                    findViewById<EditText>(R.id.edt_chat_input).text.toString(),
                    lastNoti.category,
                    System.currentTimeMillis(),
                    lastNoti.channelId,
                    lastNoti.iconPath,
                    "",
                    true
                )
                viewModel.insertNotification(yourNoti)
                findViewById<EditText>(R.id.edt_chat_input).setText("")
                Handler().postDelayed({
                    findViewById<RecyclerView>(R.id.rv_list_noti).scrollToPosition(0)
                }, 1000)

            } catch (e: PendingIntent.CanceledException) {
                // Thrown when the PendingIntent is no longer valid; nothing is inserted and the
                // input text is kept.
                Toast.makeText(this@ListNotiActivity, "Session expired", Toast.LENGTH_SHORT).show()
            }
        } ?: run {
            Toast.makeText(this@ListNotiActivity, "Can't reply this message", Toast.LENGTH_SHORT).show()
        }

    }


    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this)
        // Position 0 is drawn at the bottom, so the list reads upward like a chat, and
        // scrollToPosition(0) shows the bottom.
        linearLayoutManager.reverseLayout = true
        // Starts with the intent's list; the observer replaces it once the view model emits.
        notiAdapter = NotiAdapter(this, titleWithNoti!!.listNoties)
        findViewById<RecyclerView>(R.id.rv_list_noti).apply {
            layoutManager = linearLayoutManager
            adapter = notiAdapter
        }
        notiAdapter.setItemClickListener { position ->
            val noti = notiAdapter.listNoti[position]
            Log.d("notiiiee", "initRecyclerView: ${NotificationService.intentMap[noti.key]}")
            try {
                // A key with no stored content intent yields null, so the tap does nothing.
                NotificationService.intentMap[noti.key]?.send()
            } catch (e: PendingIntent.CanceledException) {
                Toast.makeText(
                    applicationContext,
                    "Can't open target application!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun initToolbar() {
        // Uses the first notification's icon; when that path is empty, it falls back to
        // filesDir/iconApp/<packageName>.png.
        val iconPath = if (titleWithNoti!!.listNoties[0].iconPath != "") {
            titleWithNoti!!.listNoties[0].iconPath
        } else filesDir.absolutePath + "/iconApp/" + titleWithNoti!!.title.packageName + ".png"
        Glide.with(this).load(iconPath).into(findViewById<ImageView>(R.id.img_tb_list_noti_icon))
        findViewById<ImageView>(R.id.img_tb_list_noti_back).setOnClickListener { super.onBackPressed() }
        findViewById<TextView>(R.id.txt_tb_list_noti_label).text = titleWithNoti!!.title.title
    }

}
