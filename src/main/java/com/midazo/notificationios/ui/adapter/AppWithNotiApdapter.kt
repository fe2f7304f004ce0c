/*
 * Displays one row per app with its icon, label, a block toggle, a more button and a nested list
 * of that app's last notifications. Each bind gives the row's inner RecyclerView a new
 * LastNotiAdapter, and all inner lists share one view pool. Clicks on the row, on any inner
 * notification, on the toggle or on the more button are passed to callbacks as the outer row's
 * position. A callback stays null until its setter is called, and clicks before that are ignored.
 * DiffCallBack compares two app lists by package name for identity and by equals for content.
 */
package com.midazo.notificationios.ui.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.midazo.notificationios.R
import com.midazo.notificationios.data.model.AppWithNoti

class AppWithNotiApdapter(val context: Context, var listItem: List<AppWithNoti>) :
    RecyclerView.Adapter<AppWithNotiApdapter.AppWithNotiViewHolder>() {

    private var itemClickListener: ((Int) -> Unit)? = null
    private var moreClickListener: ((Int) -> Unit)? = null
    private var notiClickListener: ((Int) -> Unit)? = null

    /**
     * This pool is shared by the inner RecyclerView of every row, so notification views detached
     * from one row can be reused by another row instead of being inflated again.
     */
    private val viewPool = RecyclerView.RecycledViewPool()

    fun setItemClickListener(listener: (Int) -> Unit) {
        this.itemClickListener = listener
    }
    fun setNotiClickListener(listener: (Int) -> Unit){
        this.notiClickListener = listener
    }

    fun setMoreClickListener(listener: (Int) -> Unit){
        this.moreClickListener = listener
    }

    inner class AppWithNotiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val app_icon: ImageView = itemView.findViewById(R.id._app_icon)
        val app_more: ImageView = itemView.findViewById(R.id._app_more)
        val app_noti: ImageView = itemView.findViewById(R.id._app_noti)
        val app_label: TextView = itemView.findViewById(R.id._app_label)
        val app_last_noti: RecyclerView = itemView.findViewById(R.id._app_last_noti)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppWithNotiViewHolder {
        return AppWithNotiViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_app_with_noti, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return listItem.size
    }


    override fun onBindViewHolder(holder: AppWithNotiViewHolder, position: Int) {
        val appWithNoti = listItem[position]

        // An empty path means there is no stored icon, so the launcher mipmap is set directly
        // rather than loaded through Glide.
        if (appWithNoti.app.iconPath != "") {
            Glide.with(context).load(appWithNoti.app.iconPath).into(holder.app_icon)
        } else {
            holder.app_icon.setImageResource(R.mipmap.ic_launcher)
        }

        holder.app_label.text = appWithNoti.app.label

        // Both branches set an image, so a recycled holder never keeps the toggle icon of the app
        // it showed before.
        if (appWithNoti.app.isBlockNoti)
            holder.app_noti.setImageResource(R.drawable.ic_block_noti)
        else holder.app_noti.setImageResource(R.drawable.ic_noti)


        val child_linear_manager: LinearLayoutManager =
            LinearLayoutManager(context)
        // The prefetch count equals the row's notification count, so when this row is prefetched
        // all of its inner items can be laid out ahead of time.
        child_linear_manager.initialPrefetchItemCount = appWithNoti.listLastNoties.size

        Log.d("adapter", "onBindViewHolder: ${appWithNoti.listLastNoties.size}")
        holder.app_last_noti.apply {
            layoutManager = child_linear_manager
            adapter = LastNotiAdapter(context, appWithNoti.listLastNoties)
                    .apply {
                        // A tap on any inner notification is reported as a tap on the whole app
                        // row at this outer position, through the same callback as the row itself.
                        this.setItemClickListener {
                            itemClickListener?.invoke(position)
                        }

                    }
    //set view pool
            setRecycledViewPool(viewPool)
        }




        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(position)
        }

        holder.app_noti.setOnClickListener {
            // The block flag is flipped on the model object held in listItem, so the change
            // persists across rebinds. For example, false becomes true, and the rebind from
            // notifyItemChanged then shows ic_block_noti.
            appWithNoti.app.isBlockNoti = !appWithNoti.app.isBlockNoti
            notiClickListener?.invoke(position)
            notifyItemChanged(position)
        }
        holder.app_more.setOnClickListener {
            moreClickListener?.invoke(position)
        }

    }

    /**
     * The adapter keeps a reference to newList itself, and every row is redrawn because no
     * per-item changes are computed.
     */
    fun updateData(newList: List<AppWithNoti>){
        listItem = newList
        notifyDataSetChanged()

    }

    /**
     * If an entry keeps its packageName but changes, for example a new label, areItemsTheSame is
     * true while areContentsTheSame is false.
     */
    inner class DiffCallBack(val oldList: List<AppWithNoti>, val newList: List<AppWithNoti>) :
        DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].app.packageName == newList[newItemPosition].app.packageName
        }

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

    }

}
