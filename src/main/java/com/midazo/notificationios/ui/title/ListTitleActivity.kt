/*
 * Hosts the detail navigation graph for one AppWithNoti taken from the launching intent. onCreate
 * repackages that object under a different key as the start arguments of the graph in host_detail
 * and logs each title with its notifications' posted times. updateToolbar is public so other code
 * can set the header icon and label.
 */
package com.midazo.notificationios.ui.title

import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController

import com.bumptech.glide.Glide
import com.midazo.notificationios.R
import com.midazo.notificationios.data.model.AppWithNoti
import com.midazo.notificationios.utils.Constant
import kotlinx.android.synthetic.main.activity_detail.*

class ListTitleActivity : AppCompatActivity() {

    private var appWithNoti: AppWithNoti? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)

        // The !! and the cast both throw if the extra is missing or is not an AppWithNoti.
        appWithNoti = intent.extras!!.get(Constant.MAIN_2_DETAIL) as AppWithNoti

        val bundle: Bundle = Bundle()
        bundle.putParcelable(Constant.DETAIL_2_LISTTITLE, appWithNoti)

        findNavController(R.id.host_detail).setGraph(R.navigation.detail_graph, bundle)

        Log.d("detailll", "onCreate: " + appWithNoti!!.listTitle.size)

        for ( t in appWithNoti!!.listTitle){
            Log.d("detailll", "title----------------------: " + t.title)
            for( n in t.listNoties){
                Log.d("detailll", "noti content:  " + n.postedTime)
            }
        }


        img_tb_detail_back.setOnClickListener {
            super.onBackPressed()
        }
    }

    fun updateToolbar(iconPath: String, label: String?) {
        // The logo shows while the icon loads and stays if loading fails.
        Glide.with(this).load(iconPath).error(R.mipmap.ic_logo).placeholder(R.mipmap.ic_logo)
            .into(img_tb_detail_icon)
        // A null label leaves the text empty.
        txt_tb_detail_label.text = label ?: ""
    }

}
