/*
 * Shows App entries as rows with an icon, label and switch, each row toggling one boolean flag on
 * its App. The constructor's type picks the flag: 1 for isBlockNoti, 2 for isSaveNoti, anything
 * else for isMessager. A tap on the row or the switch flips that flag in place, passes the
 * position to the optional listener, then rebinds the row.
 */
package com.midazo.notificationios.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.midazo.notificationios.R
import com.midazo.notificationios.data.model.App

/**
 * The type defaults to 1, so an adapter built without it edits isBlockNoti.
 */
class AppAdapter(val context: Context, var listApp: List<App>, val type: Int = 1) :
  RecyclerView.Adapter<AppAdapter.AppViewHolder>() {
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
    val view = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false)
    return AppViewHolder(view)
  }

  override fun getItemCount(): Int = listApp.size

  override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
    val item = listApp[position]
    // Loading into the recycled ImageView replaces any icon left from a previous binding.
    Glide.with(context).load(item.iconPath).into(holder.icon)
    holder.label.text = item.label
    when (type) {
      1 -> {
        holder.switch.isChecked = item.isBlockNoti
      }
      2 -> {
        holder.switch.isChecked = item.isSaveNoti
      }
      else -> {
        holder.switch.isChecked = item.isMessager
      }
    }

    // The position is captured at bind time, and notifyItemChanged reruns onBindViewHolder so the
    // switch shows the flipped flag.
    holder.itemView.setOnClickListener {
      when (type) {
        1 -> {
          item.isBlockNoti = !item.isBlockNoti
        }
        2 -> {
          item.isSaveNoti = !item.isSaveNoti
        }
        else -> {
          item.isMessager = !item.isMessager
        }
      }
      itemClickListener?.invoke(position)
      notifyItemChanged(position)
    }
    holder.switch.setOnClickListener {
      when (type) {
        1 -> {
          item.isBlockNoti = !item.isBlockNoti
        }
        2 -> {
          item.isSaveNoti = !item.isSaveNoti
        }
        else -> {
          item.isMessager = !item.isMessager
        }
      }
      itemClickListener?.invoke(position)
      notifyItemChanged(position)
    }
  }

  inner class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val icon: ImageView = itemView.findViewById(R.id._block_icon)
    val label: TextView = itemView.findViewById(R.id._block_label)
    val switch: Switch = itemView.findViewById(R.id._block_switch)
  }

  /**
   * This stays null until setItemClickListener is called, and toggles still change the model
   * without it.
   */
  private var itemClickListener: ((Int) -> Unit)? = null

  // Phương thức để gán callback
  fun setItemClickListener(listener: (Int) -> Unit) {
    itemClickListener = listener
  }

  /**
   * Replaces the whole list and redraws every row.
   */
  fun updateData(newList: List<App>) {
    listApp = newList
    notifyDataSetChanged()
  }
}
