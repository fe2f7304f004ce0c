/*
 * Shows the apps supplied by MainViewModel in a RecyclerView and lets the user toggle one per-app
 * flag, chosen by the integer type from the launching intent: 1 drives isBlockNoti, 2 isSaveNoti
 * and 3 isMessager. The toolbar label, the adapter and every listener branch on type. The adapter
 * starts empty and is refilled each time the view model's apps LiveData emits. A master switch
 * sets the chosen flag on every listed app and saves the whole list, while a row click saves a
 * single app; both paths also log a Firebase Analytics event counting the flagged apps.
 */
package com.midazo.notificationios.ui.setting

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.ktx.Firebase
import com.midazo.notificationios.R
import com.midazo.notificationios.ui.adapter.AppAdapter
import com.midazo.notificationios.ui.main.MainViewModel
import com.midazo.notificationios.utils.Constant
import kotlinx.android.synthetic.main.activity_list_app.*

class ListAppActivity : AppCompatActivity() {
    private lateinit var viewModel: MainViewModel
    private lateinit var appAdapter: AppAdapter
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    // The default is overwritten in onCreate before any view is built.
    private var type: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_app)
        // This must run before initView, because the adapter and toolbar read type. getInt yields
        // 0 when the key is absent, which matches no flag branch, and the !! throws if the intent
        // carries no extras.
        type = intent.extras!!.getInt(Constant.TYPE_LISTAPP)

        firebaseAnalytics = Firebase.analytics
        initView()

        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        viewModel.init(this)
        viewModel.fetchAllApp()

        // Each emission replaces the adapter's data, and the observer stops with this activity's
        // lifecycle.
        viewModel.apps.observe(this, {
            appAdapter.updateData(it)
        })
    }

    private fun initView() {
        initToolbar()
        initRecyclerView()

        // The lambda's arguments are ignored and isChecked is read instead. The items in the
        // adapter's own list are changed in place, and that same list is then saved and counted.
        switch_app_all_app.setOnCheckedChangeListener { _, _ ->
            if (switch_app_all_app.isChecked) {
                when (type) {
                    1 -> {
                        for (app in appAdapter.listApp) {
                            app.isBlockNoti = true

                        }
                    }
                    2 -> {
                        for (app in appAdapter.listApp) {
                            app.isSaveNoti = true

                        }
                    }
                    3 -> {
                        for (app in appAdapter.listApp) {
                            app.isMessager = true

                        }
                    }
                }
            } else {
                when (type) {
                    1 -> {
                        for (app in appAdapter.listApp) {
                            app.isBlockNoti = false

                        }
                    }
                    2 -> {
                        for (app in appAdapter.listApp) {
                            app.isSaveNoti = false
                        }
                    }
                    3 -> {
                        for (app in appAdapter.listApp) {
                            app.isMessager = false
                        }
                    }
                }
            }

            // The full list is saved, not only the apps whose flag changed.
            viewModel.updateListApp(appAdapter.listApp)
            logFirebase()
        }

    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        appAdapter = AppAdapter(this, ArrayList(), type)
        rv_app.layoutManager = layoutManager
        rv_app.adapter = appAdapter
        appAdapter.setItemClickListener { position ->
            logFirebase()
            // The position indexes the adapter's current listApp, so it has to match the data last
            // passed to updateData.
            val app = appAdapter.listApp.get(position);
            viewModel.updateApp(app)
        }
    }

    // Counts the apps whose flag for the current type is set and sends the count as a string. For
    // example, with 5 listed apps of which 2 have isBlockNoti set, type 1 logs Prox_add_app_block
    // with num_app "2". Any other type logs nothing.
    private fun logFirebase() {
        var number = 0

        when (type) {
            1 -> {
                for (app in appAdapter.listApp){
                    if(app.isBlockNoti) number++
                }
                val numAppParams = ParametersBuilder().apply {
                    param("event_type", "Number_App")
                    param("num_app", number.toString())
                }.bundle
                firebaseAnalytics.logEvent("Prox_add_app_block", numAppParams)
            }
            2 -> {
                for (app in appAdapter.listApp){
                    if(app.isSaveNoti) number++
                }
                val numAppParams = ParametersBuilder().apply {
                    param("event_type", "Number_App")
                    param("num_app", number.toString())
                }.bundle
                firebaseAnalytics.logEvent("Prox_add_app_save", numAppParams)
            }
            3 -> {
                for (app in appAdapter.listApp){
                    if(app.isMessager) number++
                }
                val numAppParams = ParametersBuilder().apply {
                    param("event_type", "Number_App")
                    param("num_app", number.toString())
                }.bundle
                firebaseAnalytics.logEvent("Prox_add_app_mess", numAppParams)
            }
        }
    }

    private fun initToolbar() {
        img_tb_app_back.setOnClickListener {
            onBackPressed()
        }

        // Any type other than 1 or 2, including 3 or the 0 of a missing key, gets the message
        // label.
        when (type) {
            1 -> {
                txt_tb_app_label.text = "Block Notification"
            }
            2 -> {
                txt_tb_app_label.text = "Saved Notification"
            }

            else -> {
                txt_tb_app_label.text = "Add App To Message"
            }
        }
    }

}
