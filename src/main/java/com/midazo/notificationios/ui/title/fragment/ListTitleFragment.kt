/*
 * Shows a list of conversation titles that have notifications, in one of two modes chosen by
 * whether the fragment has arguments. With arguments it shows a single app's titles from the
 * parcelled AppWithNoti: it hides its own toolbar and asks the host ListTitleActivity to show the
 * app, then uses a fragment-scoped MainViewModel to reload that app's titles each time the
 * notifications change. Without arguments it observes listChats on the activity-scoped
 * MainViewModel and wires the add-app and read-all buttons. Clicking any row logs an analytics
 * event and opens ListNotiActivity for that title.
 */
package com.midazo.notificationios.ui.title.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ads.control.Admod
import com.ads.control.funtion.AdCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.midazo.notificationios.data.model.AppWithNoti
import com.midazo.notificationios.data.model.Notification
import com.midazo.notificationios.data.model.TitleWithNoti
import com.midazo.notificationios.ui.adapter.TitleAdapter
import com.midazo.notificationios.ui.main.MainViewModel
import com.midazo.notificationios.ui.noti.ListNotiActivity
import com.midazo.notificationios.ui.setting.ListAppActivity
import com.midazo.notificationios.ui.title.ListTitleActivity
import com.midazo.notificationios.utils.AdmodManager
import com.midazo.notificationios.utils.Constant
import com.midazo.notificationios.R

class ListTitleFragment : Fragment() {
    private lateinit var titleAdapter: TitleAdapter
    /**
     * Stays null until onCreate reads it from the arguments; the single-app branch uses it with
     * !!, so any arguments bundle must carry it.
     */
    private var appWithNoti: AppWithNoti? = null

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var bundle = this.arguments
        if (bundle != null) {
            appWithNoti = bundle.getParcelable(Constant.DETAIL_2_LISTTITLE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_list_title, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        firebaseAnalytics = Firebase.analytics


        val layoutManager = LinearLayoutManager(requireActivity())
        // The adapter starts empty and is filled only through updateData in either branch below.
        titleAdapter = TitleAdapter(requireActivity(), mutableListOf())
        val rvListTitle = requireView().findViewById<RecyclerView>(R.id.rv_detail_title)
        rvListTitle.layoutManager = layoutManager
        rvListTitle.adapter = titleAdapter

        titleAdapter.setItemClickListener { position ->
            val itemParams = ParametersBuilder()
            itemParams.param("event_type", "click_Item noti")
            firebaseAnalytics.logEvent("prox_Message_layout", itemParams.bundle)

            Log.d("ttt", "onViewCreated: $position")
            // The position indexes the adapter's current listTitle, so it refers to whatever list
            // was last given to updateData.
            val currentTitle = titleAdapter.listTitle[position]
            val intent = Intent(requireActivity(), ListNotiActivity::class.java)
            intent.putExtra(Constant.LISTTITLE_2_LISTNOTI, currentTitle)
            startActivity(intent)
        }
        // The mode depends on whether arguments exist, not on appWithNoti itself, so arguments
        // without the parcelable entry fail at the !! calls below.
        if (arguments != null) {

            // Opened for a single app: the host activity shows the toolbar instead
            requireView().findViewById<ConstraintLayout>(R.id.toolbar_list_title).visibility =
                View.GONE
            (requireActivity() as ListTitleActivity).updateToolbar(
                appWithNoti!!.app.iconPath,
                appWithNoti!!.app.label
            )
            // Shows the passed snapshot right away, before the view model reloads, dropping empty
            // titles: titles with 2, 0 and 5 notifications give two rows.
            titleAdapter.updateData(appWithNoti!!.listTitle.filter { it.listNoties.isNotEmpty() })
            // Scoped to this fragment, so this view model is separate from the activity-scoped one
            // used in the other branch; init runs before any fetch.
            val viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
            viewModel.init(requireActivity())

            viewModel.fetchAllNoties()
            // Each change to the notification list triggers a reload for just this one app, so the
            // rows follow new or read notifications.
            viewModel.noties.observe(viewLifecycleOwner, object : Observer<List<Notification?>?> {
                override fun onChanged(value: List<Notification?>?) {
                    viewModel.fetchAppWithNoties(listOf(appWithNoti!!.app))
                }
            })

            viewModel.appWithNoties.observe(
                viewLifecycleOwner,
                object : Observer<List<AppWithNoti>?> {
                    override fun onChanged(value: List<AppWithNoti>?) {
                        // Assumes a non-null result with at least one entry; index 0 is the single
                        // app requested above.
                        titleAdapter.updateData(value!!.get(0).listTitle.filter { it.listNoties.isNotEmpty() })
                    }
                })

        } else {

            requireView().findViewById<ConstraintLayout>(R.id.toolbar_list_title).visibility =
                View.VISIBLE
            // Activity scope shares listChats with anything else in the same activity using
            // MainViewModel.
            val viewModel =
                ViewModelProvider(requireActivity()).get(MainViewModel::class.java)

            viewModel.listChats.observe(viewLifecycleOwner, object : Observer<List<TitleWithNoti>?> {
                override fun onChanged(value: List<TitleWithNoti>?) {
                    // Assumes listChats never emits null; titles without notifications are hidden.
                    titleAdapter.updateData(value!!.filter { it.listNoties.isNotEmpty() })
                    Log.d("titleee", "onViewCreated: " + value.size)

                }
            })

            val btnAddApp = requireView().findViewById<LinearLayout>(R.id.btn_list_title_add_app)
            btnAddApp.setOnClickListener {
                val addAppParams = ParametersBuilder()
                addAppParams.param("event_type", "click_Add app to message")
                firebaseAnalytics.logEvent("prox_Message_layout", addAppParams.bundle)

                // Navigation happens only in onAdClosed, so the add-app screen opens after the
                // interstitial is dismissed.
                Admod.getInstance().forceShowInterstitial(
                    context,
                    AdmodManager.interAddApp,
                    object : AdCallback() {
                        override fun onAdClosed() {
                            super.onAdClosed()
                            startAddAppActitvity()
                        }
                    }
                )

            }

            val btnReadAll = requireView().findViewById<LinearLayout>(R.id.btn_list_title_read_all)
            btnReadAll.setOnClickListener {
                val readAllParams = ParametersBuilder()
                readAllParams.param("event_type", "click_Read all")
                firebaseAnalytics.logEvent("prox_Message_layout", readAllParams.bundle)

                var listNoti = ArrayList<Notification>()
                // Gathers notifications from every chat in the current listChats value; if the
                // value is null, an empty list is passed.
                viewModel.listChats.value?.forEach {
                    listNoti.addAll(it.listNoties)
                }

                viewModel.readListNoties(listNoti)
            }
        }
    }
    fun startAddAppActitvity() {
        // The ad callback can arrive after the fragment is detached, where requireActivity would
        // throw, so it returns early instead.
        if (!isAdded) return
        val intent = Intent(requireActivity(), ListAppActivity::class.java)
        intent.putExtra(Constant.TYPE_LISTAPP, 3)
        this.startActivity(intent)

    }
}
