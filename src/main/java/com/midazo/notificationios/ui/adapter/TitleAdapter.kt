/*
 * RecyclerView adapter with one row per TitleWithNoti, showing the latest message, its time and an
 * unread count, and reporting taps by position. updateData replaces the whole list and rebinds
 * every row.
 */
package com.midazo.notificationios.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.midazo.notificationios.R
import com.midazo.notificationios.data.model.TitleWithNoti
import com.midazo.notificationios.utils.XTools

/**
 * A row per title (chat) with its latest message, its time and how many are unread.
 */
class TitleAdapter(val context: Context, var listTitle: List<TitleWithNoti>) :
    RecyclerView.Adapter<TitleAdapter.TitleViewHolder>() {

    /**
     * Null until setItemClickListener is called, so taps before then do nothing.
     */
    private var listener: ((Int) -> Unit)? = null

    fun setItemClickListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id._title_name)
        val message: TextView = itemView.findViewById(R.id._title_message)
        val time: TextView = itemView.findViewById(R.id._title_time)
        val unread: TextView = itemView.findViewById(R.id._title_unread)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleViewHolder {
        return TitleViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_title, parent, false)
        )
    }

    override fun getItemCount(): Int = listTitle.size

    override fun onBindViewHolder(holder: TitleViewHolder, position: Int) {
        val titleWithNoti = listTitle[position]
        // This relies on TitleWithNoti sorting newest first by Id, so the first entry is the
        // latest stored message. An empty list leaves the message blank.
        val last = titleWithNoti.listNoties.firstOrNull()
        holder.name.text = titleWithNoti.title.title
        holder.message.text = last?.message ?: ""
        // When there is no notification, 0 is passed as the time.
        holder.time.text = XTools.formatTime(last?.postedTime ?: 0L)
        // Counts unread rows across the whole list. For example, 3 rows with 1 read show 2, and a
        // count of zero shows empty text instead of "0".
        val unread = titleWithNoti.listNoties.count { !it.isReaded }
        holder.unread.text = if (unread > 0) unread.toString() else ""
        // Reports the position captured at bind time. updateData rebinds every row.
        holder.itemView.setOnClickListener { listener?.invoke(position) }
    }

    fun updateData(newList: List<TitleWithNoti>) {
        // Swapping the reference alone would not redraw anything, so notifyDataSetChanged follows.
        listTitle = newList
        notifyDataSetChanged()
    }
}
