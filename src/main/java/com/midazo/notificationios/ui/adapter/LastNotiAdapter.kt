/*
 * Displays a list of notifications, one row each, with the title, the message text and a formatted
 * posted time. When an actor is present, it is prefixed to the message. A tap on any row calls a
 * single listener that takes no arguments, so callers learn only that this list was tapped.
 * AppWithNotiApdapter turns that tap into a tap on its own row.
 */
package com.midazo.notificationios.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.midazo.notificationios.R
import com.midazo.notificationios.data.model.Notification
import com.midazo.notificationios.utils.XTools

class LastNotiAdapter(val context: Context, var listNoti: List<Notification>) :
    RecyclerView.Adapter<LastNotiAdapter.LastNotiViewHolder>() {

    /**
     * This stays null until setItemClickListener is called, and taps before that do nothing.
     */
    private var listener:(() -> Unit) ?= null



    fun setItemClickListener(listener: () -> Unit){
        this.listener=listener
    }

    inner class LastNotiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id._last_noti_title)
        val content: TextView = itemView.findViewById(R.id._last_noti_content)
        val timeStamp: TextView = itemView.findViewById(R.id._last_noti_time)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LastNotiViewHolder {
        return LastNotiViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_last_noti, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return listNoti.size
    }

    override fun onBindViewHolder(holder: LastNotiViewHolder, position: Int) {
        val noti = listNoti[position]
        // For actor "Team" and message "Done", the text is "Team : Done". A null or empty actor
        // shows only the message.
        val str = if (noti.actor!= null && noti.actor!= ""){
            noti.actor+" : "+noti.message
        }
        else "${noti.message}"
        holder.title.text = noti.title
        holder.content.text = str
        holder.itemView.setOnClickListener {
            listener?.invoke()
        }
        holder.timeStamp.text = XTools.formatTime(noti.postedTime)

    }

    fun updateData(newList: List<Notification>){
        // The new list replaces the old one outright, and all rows are rebound.
        listNoti = newList
        notifyDataSetChanged()
    }

}
