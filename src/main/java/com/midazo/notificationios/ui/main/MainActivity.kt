/*
 * Host screen with two tabs, saved apps and messages. Each tab is a fragment that stays added and
 * is switched by show and hide. It feeds MainViewModel: it loads apps and notifications, rebuilds
 * the per-app lists when either changes, and derives the chat list from messenger apps.
 * showBottomSheet offers the per-app actions and hands them to the view model or to the app list
 * screen.
 */
package com.midazo.notificationios.ui.main

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.midazo.notificationios.R
import com.midazo.notificationios.data.model.AppWithNoti
import com.midazo.notificationios.data.model.ItemMenu
import com.midazo.notificationios.ui.adapter.MoreAdapter
import com.midazo.notificationios.ui.main.fragment.SavedFragment
import com.midazo.notificationios.ui.setting.ListAppActivity
import com.midazo.notificationios.ui.title.fragment.ListTitleFragment
import com.midazo.notificationios.utils.Constant

class MainActivity : AppCompatActivity() {
    private lateinit var viewModel: MainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The view model is scoped to the activity, so a recreated activity gets the same instance
        // and calls init and both fetches on it again.
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        viewModel.init(this)
        viewModel.fetchAllApp()
        viewModel.fetchAllNoties()
        // Stored apps or notifications changing reloads every app's list; the chats are the
        // titles of the messenger apps.
        viewModel.apps.observe(this, { viewModel.fetchAppWithNoties(it) })
        // Notification changes reuse the last app list. Before apps first load, value is null and
        // nothing is rebuilt; the apps observer handles that case once they arrive.
        viewModel.noties.observe(this, { viewModel.apps.value?.let { viewModel.fetchAppWithNoties(it) } })
        // listChats receives the titles of every messenger app, flattened in app order, and is set
        // on the main thread inside this observer.
        viewModel.appWithNoties.observe(this, { list ->
            viewModel.listChats.value = list.filter { it.app.isMessager }.flatMap { it.listTitle }
        })
        initTabs(savedInstanceState)
    }

    private fun initTabs(savedInstanceState: Bundle?) {
        val tags = listOf(TAG_SAVED, TAG_MESSAGES)
        // Fragments are only added on a fresh start. After recreation, the fragment manager
        // restores both by tag, and adding them again would create duplicates.
        if (savedInstanceState == null) {
            // commitNow makes the fragments findable by tag right away. With a plain commit,
            // findFragmentByTag could return null and the !! below would throw.
            supportFragmentManager.beginTransaction()
                .add(R.id.main_container, SavedFragment(), TAG_SAVED)
                .add(R.id.main_container, ListTitleFragment(), TAG_MESSAGES)
                .commitNow()
        }
        // The tag order matches the tab order: index 0 is saved and index 1 is messages.
        val fragments = tags.map { supportFragmentManager.findFragmentByTag(it)!! }
        val tabLayout = findViewById<TabLayout>(R.id.tab_main)
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_saved))
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_messages))
        // Every creation starts on the saved tab, matching the first tab TabLayout selects.
        showTab(fragments, 0)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(fragments, tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    private fun showTab(fragments: List<Fragment>, position: Int) {
        // All fragments stay added, so their views and state survive tab switches. Only visibility
        // changes, in a single transaction.
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { index, fragment ->
            if (index == position) transaction.show(fragment) else transaction.hide(fragment)
        }
        transaction.commitNow()
    }

    fun showBottomSheet(appWithNoti: AppWithNoti) {
        val app = appWithNoti.app
        val dialog = BottomSheetDialog(this)
        // Positions matter because the click handler maps 0 to read all, 1 to toggle block, 2 to
        // stop saving, and anything else to the app list with type 1. Item 1's icon and text
        // follow the current block flag.
        val items = listOf(
            ItemMenu(R.drawable.ic_read, getString(R.string.menu_read)),
            if (app.isBlockNoti) ItemMenu(R.drawable.ic_noti, getString(R.string.menu_unblock))
            else ItemMenu(R.drawable.ic_block_noti, getString(R.string.menu_block)),
            ItemMenu(R.drawable.ic_stop_save, getString(R.string.menu_stop_save)),
            ItemMenu(R.drawable.ic_block_noti, getString(R.string.menu_block_list))
        )
        val moreAdapter = MoreAdapter(this, items)
        moreAdapter.setItemClickListener { position ->
            when (position) {
                // Marks the notifications of all the app's titles, not only the ones in
                // listLastNoties.
                0 -> viewModel.readListNoties(appWithNoti.listTitle.flatMap { it.listNoties })
                1 -> {
                    // Flips the flag on the app object held by the AppWithNoti, then writes the
                    // whole row.
                    app.isBlockNoti = !app.isBlockNoti
                    viewModel.updateApp(app)
                }
                2 -> {
                    // This only turns saving off. No item in this sheet turns it back on.
                    app.isSaveNoti = false
                    viewModel.updateApp(app)
                }
                else -> startActivity(
                    Intent(this, ListAppActivity::class.java).putExtra(Constant.TYPE_LISTAPP, 1)
                )
            }
            // The dialog closes after any item, including the one that starts another activity.
            dialog.dismiss()
        }
        // The layout's root must be a RecyclerView or this cast throws. The parent is null because
        // the dialog becomes its parent.
        val recyclerView = layoutInflater.inflate(R.layout.bottom_sheet_more, null) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = moreAdapter
        dialog.setContentView(recyclerView)
        dialog.show()
    }

    companion object {
        private const val TAG_SAVED = "saved"
        private const val TAG_MESSAGES = "messages"
    }
}
