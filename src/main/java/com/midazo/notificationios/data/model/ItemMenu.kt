/*
 * One bottom-sheet menu row: a drawable resource id and its text.
 */
package com.midazo.notificationios.data.model

data class ItemMenu(val icon: Int, val label: String)
