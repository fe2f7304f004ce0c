/*
 * Displays a menu of ItemMenu entries, each with an icon and a label, and reports a tap on an
 * entry by its position. Each view holder records the label's colors and typeface when it is
 * built, right after inflation and before any binding. This lets onBindViewHolder put back the
 * layout's own styling after a holder has been reused from one of the first three, bold entries.
 */
package com.midazo.notificationios.ui.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.midazo.notificationios.R
import com.midazo.notificationios.data.model.ItemMenu

class MoreAdapter(val context: Context, val listItem: List<ItemMenu>) :
    RecyclerView.Adapter<MoreAdapter.ItemMoreViewHolder>() {

    /**
     * Because this property is public, it can also be assigned directly. While it is null, taps do
     * nothing.
     */
    var listener: ((Int)-> Unit)? = null

    fun setItemClickListener(listener: (Int) -> Unit){
        this.listener = listener
    }

    class ItemMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id._more_icon)
        val label: TextView = itemView.findViewById(R.id._more_label)
        /**
         * These values are read in the constructor, before the first bind, so they always hold the
         * styling from item_menu_more.
         */
        val labelColors: ColorStateList = label.textColors
        val labelTypeface: Typeface? = label.typeface
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemMoreViewHolder {
        return ItemMoreViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_menu_more, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return listItem.size
    }

    override fun onBindViewHolder(holder: ItemMoreViewHolder, position: Int) {
        val currentItem = listItem[position]
        // The icon field is used as a drawable resource id.
        holder.icon.setImageResource(currentItem.icon)
        holder.label.text = currentItem.label
        // The first three entries are drawn bold in text_color_desr; later entries get the layout's
        // styling back, as a recycled holder may carry the bold one.
        if (position==0|| position==1 || position==2){
            holder.label.setTextColor(context.resources.getColor(R.color.text_color_desr))
            holder.label.typeface = Typeface.DEFAULT_BOLD
        } else {
            holder.label.setTextColor(holder.labelColors)
            holder.label.typeface = holder.labelTypeface
        }
        // The position is captured when the row is bound, and it is the value passed to the
        // listener when the row is tapped.
        holder.itemView.setOnClickListener { listener?.invoke(position) }
    }

}
