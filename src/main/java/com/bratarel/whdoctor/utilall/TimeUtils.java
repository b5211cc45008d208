/*
 * Formats and picks dates as yyyy-MM-dd strings. getToday formats the current date.
 * showDatePickerDialog opens the platform date picker at a given date and reports the chosen date
 * through MyTimeOnCick.
 */
package com.bratarel.whdoctor.utilall;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：日期统一为 yyyy-MM-dd
 */
public class TimeUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Callback that receives the picked date, already formatted as yyyy-MM-dd.
     */
    public interface MyTimeOnCick {
        void setTimeClick(String time);
    }

    /**
     * 当前日期 yyyy-MM-dd（用于当天是否签到的判断和生日默认值）
     */
    public static String getToday() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date());
    }

    /**
     * 日期选择对话框
     *
     * @param title    标题，为空时不设置
     * @param initDate 初始日期 yyyy-MM-dd，无法解析时使用今天
     * @param listener 点击确定后返回所选日期 yyyy-MM-dd
     */
    public static void showDatePickerDialog(Context ctx, String title, String initDate, final MyTimeOnCick listener) {
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(initDate)) {
            try {
                // SimpleDateFormat is lenient by default, so an out-of-range field such as month
                // 13 rolls over into the next year instead of failing.
                calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(initDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (listener != null) {
                    // DatePicker months are zero-based, hence month + 1: month 0 with day 7
                    // becomes "-01-07", and the year is zero-padded to four digits.
                    listener.setTimeClick(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.show();
    }
}
