/*
 * Turns a count of seconds into hh:mm:ss, padding each part below 10 with one zero.
 */
package com.norvanex.modulebase.file;

public class TimeFormatter {

    public static String formatSeconds(int sencond) {
        int theTime = sencond;// 秒
        int theTime1 = 0;// 分
        int theTime2 = 0;// 小时
        if (theTime >= 60) {
            // 3725 becomes 62 minutes and 5 seconds, then 1 hour and 2 minutes, giving "01:02:05".
            // Hours are never wrapped, so 360000 gives "100:00:00".
            theTime1 = theTime / 60;
            theTime = theTime % 60;
            if (theTime1 >= 60) {
                theTime2 = theTime1 / 60;
                theTime1 = theTime1 % 60;
            }
        }
        String result1 = "";
        result1 = result1 + (theTime < 10 ? "0" + theTime : theTime);
        result1 = (theTime1 < 10 ? "0" + theTime1 : theTime1) + ":" + result1;
        result1 = (theTime2 < 10 ? "0" + theTime2 : theTime2) + ":" + result1;

        return result1;
    }
}
