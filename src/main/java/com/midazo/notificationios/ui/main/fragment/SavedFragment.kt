/*
 * Shows the saved-notification screen: a list of apps with their notifications, fed by the
 * activity-scoped MainViewModel, with an empty-state label, a native ad slot and an add-app button
 * behind an interstitial ad. onViewCreated builds the list and its listeners through initView
 * before it subscribes to the view model, so the adapter exists when the first data arrives. The
 * item, block-icon and more clicks each look up the adapter's listItem by the clicked position.
 * They then open ListTitleActivity, call viewModel.updateApp, or pass the row to MainActivity's
 * bottom sheet. onResume loads a fresh native ad every time the fragment resumes.
 */
package com.midazo.notificationios.ui.main.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ads.control.Admod
import com.ads.control.funtion.AdCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.midazo.notificationios.R
import com.midazo.notificationios.data.model.AppWithNoti
import com.midazo.notificationios.ui.adapter.AppWithNotiApdapter
import com.midazo.notificationios.ui.main.MainActivity
import com.midazo.notificationios.ui.main.MainViewModel
import com.midazo.notificationios.ui.setting.ListAppActivity
import com.midazo.notificationios.ui.title.ListTitleActivity
import com.midazo.notificationios.utils.AdmodManager
import com.midazo.notificationios.utils.Constant

class SavedFragment : Fragment() {
    /**
     * Scoped to the host activity through ViewModelProvider(requireActivity()), so this fragment
     * shares one instance with the activity and its other fragments.
     */
    private lateinit var viewModel: MainViewModel
    private lateinit var appWithNotiApdapter: AppWithNotiApdapter
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_save, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before the observe call below: onChanged uses the lateinit adapter and would
        // throw if it were not yet set. requireView works here because onCreateView has already
        // returned the view.
        initView()
        viewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        viewModel.init(requireActivity())
        // viewLifecycleOwner ends the subscription when the view is destroyed, so onChanged never
        // runs against a destroyed view.
        viewModel.appWithNoties.observe(viewLifecycleOwner, object : Observer<List<AppWithNoti>> {
            override fun onChanged(t: List<AppWithNoti>) {
                Log.d("bbbbb", "=========================================")
                for (i in t) {
                    Log.d("saved", "onCreate: $i")
                }
                // The adapter receives every new list before the empty-state label is updated.
                appWithNotiApdapter.updateData(t)

                // An empty list shows txt_save_empty over the list; any list with one or more rows
                // hides it again.
                if (t.size==0){
                    requireView().findViewById<TextView>(R.id.txt_save_empty).visibility=View.VISIBLE
                }else{
                    requireView().findViewById<TextView>(R.id.txt_save_empty).visibility=View.GONE

                }
            }

        })
    }

    private fun initView() {

        firebaseAnalytics = Firebase.analytics
        val context = requireActivity()
        val layoutManager = LinearLayoutManager(context)
        // The adapter starts empty; rows only arrive through updateData in the observer.
        val list = ArrayList<AppWithNoti>()
        appWithNotiApdapter = AppWithNotiApdapter(context, list)
        requireView().findViewById<RecyclerView>(R.id.rv_app_with_noti).apply {
            this.layoutManager = layoutManager
            adapter = appWithNotiApdapter
        }
        //chon 1 item
        appWithNotiApdapter.setItemClickListener {
            firebaseAnalytics.logEvent("prox_NotiSave_layout") {
                param("event_type", "click_Item noti")
            }
            //main qua notidetail
            val intent = Intent(requireActivity(), ListTitleActivity::class.java)
                .putExtra(Constant.MAIN_2_DETAIL, appWithNotiApdapter.listItem[it])
            startActivity(intent)

        }
        //chon bo qua ung dung
        appWithNotiApdapter.setNotiClickListener {
            firebaseAnalytics.logEvent("prox_NotiSave_layout") {
                param("event_type", "click_Icon Block noti")
            }
            // The block icon passes only the app part of the row on; the notifications in that row
            // are not used.
            val app = appWithNotiApdapter.listItem[it].app
            viewModel.updateApp(app)
        }
        //more
        appWithNotiApdapter.setMoreClickListener {
            val appWithNoti=appWithNotiApdapter.listItem[it]
            (activity as MainActivity).showBottomSheet(appWithNoti)
        }

        requireView().findViewById<LinearLayout>(R.id.btn_save_add_app).setOnClickListener {
            firebaseAnalytics.logEvent("prox_NotiSave_layout") {
                param("event_type", "click_Add App to Save")
            }
            // Both closing the ad and failing to load it lead to startAddAppActivity, so the user
            // reaches the app list whether or not the ad is shown.
            Admod.getInstance().forceShowInterstitial(this.context,
                AdmodManager.interAddApp,
                object : AdCallback() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                        startAddAppActivity()
                    }

                    override fun onAdFailedToLoad(p0: LoadAdError?) {
                        super.onAdFailedToLoad(p0)
                        startAddAppActivity()
                    }
                })
        }
    }

    override fun onResume() {
        super.onResume()
        setUpNativeAds()
    }

    private fun setUpNativeAds() {
        Admod.getInstance().loadUnifiedNativeAd(requireContext(),
            getString(R.string.id_native_save),
            object : AdCallback() {
                override fun onUnifiedNativeAdLoaded(p0: UnifiedNativeAd?) {

                    // The ad loads asynchronously, so the fragment may have paused before it
                    // arrives; in that case the ad is dropped rather than attached.
                    if (isResumed)  {
                        val unifiedNativeAdView = LayoutInflater.from(requireContext())
                            .inflate(R.layout.custom_native_unread, null) as UnifiedNativeAdView

                        // Clearing the frame first keeps each onResume from stacking ads, so only
                        // the newest ad view stays.
                        requireView().findViewById<FrameLayout>(R.id.ads_save_frame).removeAllViews()
                        requireView().findViewById<FrameLayout>(R.id.ads_save_frame)
                            .addView(unifiedNativeAdView)
                        Admod.getInstance().populateUnifiedNativeAdView(p0, unifiedNativeAdView)
                    }
                }

                override fun onAdFailedToLoad(p0: Int) {
                    super.onAdFailedToLoad(p0)
                    // Uses view?. rather than requireView because the failure callback can arrive
                    // after the view is gone; it removes any ad shown earlier.
                    view?.findViewById<FrameLayout>(R.id.ads_save_frame)?.removeAllViews()
                }
            })
    }

    fun startAddAppActivity() {
        // The ad may close after the fragment has left its activity; there is nothing to open from.
        if (!isAdded) return
        // chuyen qua list appActivity
        val intent = Intent(requireActivity(), ListAppActivity::class.java)
            .putExtra(Constant.TYPE_LISTAPP, 2)
        startActivity(intent)
    }

}
