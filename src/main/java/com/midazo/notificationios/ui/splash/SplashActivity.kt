/*
 * Shows the splash screen and picks the first screen to open from a first-install flag in shared
 * preferences. On first run it reads every launcher activity, saves each icon to a file, inserts
 * one App row per activity into the database, clears the flag and opens the intro. On later runs
 * it requests a splash interstitial ad and opens the main screen once the ad closes or fails to
 * load. Work is split into one coroutine per app, using LauncherApps on Android O and above or a
 * PackageManager query below it.
 */
package com.midazo.notificationios.ui.splash

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.ResolveInfo
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.ads.control.Admod
import com.ads.control.funtion.AdCallback
import com.google.android.gms.ads.LoadAdError
import com.midazo.notificationios.R
import com.midazo.notificationios.data.AppDataBaseImp
import com.midazo.notificationios.data.daos.AppDao
import com.midazo.notificationios.data.model.App
import com.midazo.notificationios.ui.intro.IntroActivity
import com.midazo.notificationios.ui.main.MainActivity
import com.midazo.notificationios.utils.AdmodManager
import com.midazo.notificationios.utils.XTools

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : AppCompatActivity(), CoroutineScope {

    /**
     * The context holds only a dispatcher and no Job, so coroutines launched from this activity
     * are not cancelled when it is destroyed.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default

    private lateinit var appDao: AppDao
    private lateinit var sp: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        appDao = AppDataBaseImp.getAppDao(this)
        sp = getSharedPreferences("prox_noti", Context.MODE_PRIVATE)
        // Defaults to true, so a missing key counts as a first run.
        val isFirstInstall = sp.getBoolean(KEY_FIRST_INSTALL, true)

        if (isFirstInstall) {
            launch(Dispatchers.IO) {
                saveAllApp(applicationContext)
                // Cleared only once the import is done, so a launch killed during it imports again.
                sp.edit().putBoolean(KEY_FIRST_INSTALL, false).apply()
                // Navigation is moved back to the main thread after the IO work.
                withContext(Dispatchers.Main) {
                    startIntro()
                }
            }
        } else {
            AdmodManager.loadInterAddApp(this@SplashActivity)
            // All three callbacks below call startMain, so the main screen opens whether the ad is
            // shown and closed or fails through either failure overload.
            Admod.getInstance().loadSplashInterstitalAds(
                this@SplashActivity, getString(R.string.id_interstitial_splash), 12000,
                object : AdCallback() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                        startMain()
                    }

                    override fun onAdFailedToLoad(i: LoadAdError?) {
                        super.onAdFailedToLoad(i)
                        startMain()
                    }

                    override fun onAdFailedToLoad(i: Int) {
                        super.onAdFailedToLoad(i)
                        startMain()
                    }
                }
            )
        }

    }

    fun startIntro() {
        startActivity(Intent(this@SplashActivity, IntroActivity::class.java))
        finish()
    }

    private fun startMain() {
        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        finish()
    }

    /**
     * Returns only after every per-app child coroutine has finished, because withContext waits for
     * children launched in its scope; the caller relies on this to clear the first-install flag
     * after all inserts.
     */
    private suspend fun saveAllApp(context: Context) {
        withContext(Dispatchers.IO) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val manager =
                    context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
                // Covers every user profile the launcher service reports, not only the current
                // one.
                for (profile in manager.profiles) {

                    // A null package asks for launcher activities of all packages in that profile.
                    val apps = manager.getActivityList(null, profile)
                    apps.forEach {
                        // This launch resolves to the withContext scope, not the activity, so it
                        // is a child that saveAllApp waits for.
                        launch {
                            saveApp(this@SplashActivity, it)
                        }
                    }
                    Log.d("viewmodel", "doInBackground: " + apps.size)

                }


            } else {
                // MAIN plus LAUNCHER matches the activities a home screen would list.
                val intent = Intent(Intent.ACTION_MAIN, null)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                val listResolve = packageManager.queryIntentActivities(intent, 0)

                listResolve.forEach {
                    launch {
                        saveApp2(this@SplashActivity, it)
                    }

                }

            }

        }


    }


    private suspend fun saveApp(context: Context, launcherActivityInfo: LauncherActivityInfo) {
        withContext(Dispatchers.IO) {
            // Density 0 asks for the icon at the default density.
            val icon = launcherActivityInfo.getIcon(0)
            val bitmap = XTools.drawableToBitmap(icon)
            val name = launcherActivityInfo.label.toString()
            val componentName = launcherActivityInfo.componentName
            val packageName = componentName.packageName

            // The returned path is kept in the entity so the icon can be loaded from storage
            // later.
            val path = XTools.saveIcon(
                context,
                bitmap,
                1,
                packageName
            )
            // Plain substring match on the package name; for example "org.telegram.messenger"
            // contains "telegram" and is stored as an active messenger, while any other package
            // uses the three-argument constructor.
            val appEntity = if (
                (packageName.contains("telegram")
                        || packageName.contains("orca")
                        || packageName.contains("whatsapp"))
            ) {
                App(
                    packageName,
                    path,
                    name,
                    isIsSystemApp = false,
                    isActive = true,
                    isMessager = true
                )
            } else {
                App(packageName, path, name)
            }

            // Runs once per launcher activity, so a package with two launcher activities is
            // inserted twice with the same package name.
            appDao.insertApp(appEntity)
        }

    }

    /**
     * Same steps as saveApp, but for the ResolveInfo results used below Android O.
     */
    private suspend fun saveApp2(context: Context, resolveInfo: ResolveInfo) {
        withContext(Dispatchers.IO) {
            val packageManager = context.packageManager
            val icon = resolveInfo.loadIcon(packageManager)
            val bitmap = XTools.drawableToBitmap(icon)
            val name = resolveInfo.loadLabel(packageManager).toString()
            // The package comes from the resolved activity's info, since ResolveInfo has no
            // component name of its own here.
            val packageName = resolveInfo.activityInfo.packageName

            val path = XTools.saveIcon(
                context,
                bitmap,
                1,
                packageName
            )
            val appEntity =
                if (packageName.contains("telegram") || packageName.contains("orca") || packageName.contains(
                        "whatsapp"
                    )
                ) App(
                    packageName,
                    path,
                    name,
                    isIsSystemApp = false,
                    isActive = true,
                    isMessager = true
                )
                else App(
                    packageName,
                    path,
                    name
                )

            appDao.insertApp(appEntity)
        }

    }


    companion object {
        /**
         * Read and written in the "prox_noti" preferences file.
         */
        const val KEY_FIRST_INSTALL = "first_install"

    }
}
