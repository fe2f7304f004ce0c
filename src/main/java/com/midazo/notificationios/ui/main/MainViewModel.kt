/*
 * Holds the screen's notification data and sends database reads and writes through three DAOs
 * taken from AppDataBaseImp. init must run first, and the fetch methods then replace the LiveData
 * fields that the UI observes. Writes such as inserting, marking as read and updating apps run in
 * viewModelScope on the IO dispatcher. The grouped app list is built off the main thread and then
 * posted to appWithNoties on the main thread.
 */
package com.midazo.notificationios.ui.main

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.midazo.notificationios.data.AppDataBaseImp
import com.midazo.notificationios.data.daos.AppDao
import com.midazo.notificationios.data.daos.NotificationDao
import com.midazo.notificationios.data.daos.TitleDao
import com.midazo.notificationios.data.model.App
import com.midazo.notificationios.data.model.AppWithNoti
import com.midazo.notificationios.data.model.Notification
import com.midazo.notificationios.data.model.TitleWithNoti
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel : ViewModel() {

    /**
     * These lateinit DAOs are set only by init, so calling any fetch or write before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var notiDao : NotificationDao
    private lateinit var titleDao : TitleDao
    private lateinit var appDao : AppDao
    /**
     * Each fetch method assigns a new LiveData to these vars, so a consumer must read the field
     * again after the fetch; an observer attached earlier stays on the old object.
     */
    var noties: LiveData<List<Notification>> = MutableLiveData()
    val appWithNoties : MutableLiveData<List<AppWithNoti>> by lazy { MutableLiveData() }
    val appWithNotiUnread : MutableLiveData<List<AppWithNoti>> by lazy { MutableLiveData() }
    val listChats : MutableLiveData<List<TitleWithNoti>> by lazy { MutableLiveData() }
    var listNotiByTitle : LiveData<List<Notification>> = MutableLiveData()
    var firstNoti : LiveData<Notification> = MutableLiveData()
    var apps : LiveData<List<App>> = MutableLiveData()


    fun init(context: Context){
        notiDao = AppDataBaseImp.getNoticationDao(context)
        titleDao = AppDataBaseImp.getTitleDao(context)
        appDao = AppDataBaseImp.getAppDao(context)
    }

    fun fetchAllApp() {
        apps = appDao.getAllApp()
    }

    fun insertNotification(noti : Notification){
        viewModelScope.launch(Dispatchers.IO){
            notiDao.insertNoti(noti)
        }
    }

    /**
     * Apps are handled one after another in input order, and the result keeps that order. For
     * example, if the input is A, B, C and B has no titles, the result is A, C.
     */
    private suspend fun loadAppWithNoties(listApp: List<App>): List<AppWithNoti> {
        return withContext(Dispatchers.IO) {
            val listAppWithNoti: ArrayList<AppWithNoti> = ArrayList()
            for (app: App in listApp) {
                // For each app, the titles query and the notifications query start together as two
                // async children, so the app costs about as long as the slower query rather than
                // both added up.
                val titlesDeferred =
                    async { appDao.getTitleWithNotiesOfApp(app.packageName) }
                val notiesDeferred =
                    async { appDao.getLastNotiOfApp(app.packageName, 4) }
                // only apps that have both titles and recent notifications are listed
                if (titlesDeferred.await().isNotEmpty() && notiesDeferred.await().isNotEmpty()) {
                    listAppWithNoti.add(
                        AppWithNoti(
                            app = app,
                            listLastNoties = notiesDeferred.await(),
                            listTitle = titlesDeferred.await()
                        )
                    )
                }
                // A Deferred that has finished returns the same value on each await, so this line
                // runs the query no second time.
                Log.d("lll", "loadAppWithNoties: ${titlesDeferred.await()}")
            }
            listAppWithNoti
        }

    }

    private var fetchAppWithNotiesJob: Job? = null

    fun fetchAppWithNoties(listApp: List<App>) {
        // A newer fetch replaces an older one still running, so a stale list never lands last.
        fetchAppWithNotiesJob?.cancel()
        fetchAppWithNotiesJob = viewModelScope.launch(Dispatchers.IO) {
            update(loadAppWithNoties(listApp))
        }
    }
    /**
     * LiveData.value may only be set on the main thread, so the result is moved to
     * Dispatchers.Main before it is assigned.
     */
    private suspend fun update(result: List<AppWithNoti>) {
        withContext(Dispatchers.Main) {
            appWithNoties.value = result
        }
    }

    fun fetchAllNoties() {
        noties = notiDao.getAllNoti()
    }

    /**
     * Nothing happens until fetchAllNoties has run and its LiveData holds a list. Every item in
     * that list is then set to read in place, and the same list is sent to appDao.readAllNoti.
     */
    fun readAllNoties() {
       if (noties.value != null) {
           viewModelScope.launch(Dispatchers.IO) {
               appDao.readAllNoti(noties.value!!.apply {
                   for (noti in this) {
                       noti.isReaded = true
                   }
               })
           }
       }
    }

    /**
     * The ids are collected on the caller's thread, and only the database update runs on IO.
     */
    fun readListNoties(listNoties : List<Notification>){
        val listId = mutableListOf<Long>()
        listNoties.forEach {
            // The row id is the key passed to readListNoties; an empty input still launches with
            // an empty list.
            listId.add(it.id)
        }
        viewModelScope.launch(Dispatchers.IO) {
            notiDao.readListNoties(listId)
        }
    }

    fun fetchNotiByTitle(title : String, packageName : String){
       listNotiByTitle =  notiDao.getNotiByTitle(title)
    }
    

    fun readNotiByTitle(title: String, packageName: String) {
        viewModelScope.launch(Dispatchers.IO) {
            notiDao.readNotiesByTitle(title)
        }
    }

    /**
     * updateApp and updateListApp hand their changes to appDao on IO without waiting for them, so
     * the caller has no signal of when the write finishes or whether it fails.
     */
    fun updateApp(app: App) {
        viewModelScope.launch(Dispatchers.IO) {
            appDao.updateApp(app)
        }
    }

    fun updateListApp(apps: List<App>) {
        viewModelScope.launch(Dispatchers.IO) {
            appDao.updateAllApp(apps)
        }
    }


}
