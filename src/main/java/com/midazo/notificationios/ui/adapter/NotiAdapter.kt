/*
 * RecyclerView adapter that binds each Notification to a row showing sender, message and formatted
 * time, and reports row taps by position. updateData swaps in a whole new list and rebinds every
 * row.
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

/**
 * The notifications of one title, a row each with its sender, text and time.
 */
class NotiAdapter(val context: Context, var listNoti: List<Notification>) :
    RecyclerView.Adapter<NotiAdapter.NotiViewHolder>() {

    /**
     * Null until setItemClickListener is called, so taps before then do nothing.
     */
    private var listener: ((Int) -> Unit)? = null

    fun setItemClickListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    inner class NotiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val actor: TextView = itemView.findViewById(R.id._noti_actor)
        val message: TextView = itemView.findViewById(R.id._noti_message)
        val time: TextView = itemView.findViewById(R.id._noti_time)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotiViewHolder {
        return NotiViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_noti, parent, false)
        )
    }

    override fun getItemCount(): Int = listNoti.size

    override fun onBindViewHolder(holder: NotiViewHolder, position: Int) {
        val noti = listNoti[position]
        // A null actor shows as blank text rather than "null".
        holder.actor.text = noti.actor ?: ""
        holder.message.text = noti.message
        holder.time.text = XTools.formatTime(noti.postedTime)
        // Reports the position captured at bind time. updateData rebinds every row, so the
        // captured positions follow the new list.
        holder.itemView.setOnClickListener { listener?.invoke(position) }
    }

    fun updateData(newList: List<Notification>) {
        listNoti = newList
        // No diff is computed, so every visible row is rebound.
        notifyDataSetChanged()
    }
}
