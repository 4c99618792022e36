/*
 * Turns millisecond timestamps into Chinese date text using the default time zone. The result is
 * either a weekday name, or a full date string with its year cut off.
 */
package com.miui.gallery.journal.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {

    public fun timestampToWeekday(timestamp: Long): String{
        val c = Calendar.getInstance()
        // 输入时间戳，需要毫秒级
        c.timeInMillis = timestamp
        // Calendar numbers Sunday as 1 through Saturday as 7, so 1 maps to 星期天; the else branch
        // covers any other value.
        val date =c.get(Calendar.DAY_OF_WEEK)
        var dayOfWeek = ""
        when(date){
            1-> dayOfWeek = "星期天"
            2-> dayOfWeek = "星期一"
            3-> dayOfWeek = "星期二"
            4-> dayOfWeek = "星期三"
            5-> dayOfWeek = "星期四"
            6-> dayOfWeek = "星期五"
            7-> dayOfWeek = "星期六"
            else ->
                dayOfWeek = "Unknown"
        }

        return dayOfWeek
    }

    /**
     * 时间戳转成不带年份的日期
     */
    public fun timestampToMMdd(timestamp: Long): String{
        val date = Date(timestamp)
        val formatter = SimpleDateFormat("yyyy年MM月dd日", Locale.US)
        val formatStr = formatter.format(date)

        // For a four-digit year the first five characters are the year plus 年, so yyyy年MM月dd日
        // becomes MM月dd日.
        return formatStr.substring(5,formatStr.length)
    }

}
