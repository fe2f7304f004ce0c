/*
 * Groups fixed string keys so callers refer to one name instead of repeating each literal.
 */
package com.midazo.notificationios.utils

object Constant {
    const val MAIN_2_DETAIL = "main2detail"
    const val DETAIL_2_LISTTITLE = "detail2listtitle"
    const val LISTTITLE_2_LISTNOTI = "title2noti"
    const val TYPE_LISTAPP = "type_listapp"

}
