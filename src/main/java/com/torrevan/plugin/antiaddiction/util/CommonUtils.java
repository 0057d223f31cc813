package com.torrevan.plugin.antiaddiction.util;

import android.content.Context;

import com.tormerel.jtlyanalytics.Point;
import com.tormerel.jtlyanalytics.plugin.point.entity.ActionData;
import com.tormerel.jtlyanalytics.plugin.point.entity.ClickData;
import com.tormerel.jtlyanalytics.plugin.point.entity.TimeStatisticData;
import com.tormerel.jtlyanalytics.plugin.point.entity.UserExtraData;

import java.util.Calendar;
import java.util.Date;

/**
 * Age from a birthday, and the SDK's analytics points through Point.
 */
public class CommonUtils {

    public static final int ADULT_AGE = 18;

    /** Whether a birthday in epoch milliseconds is under age. */
    public static boolean isMinor(String birthdayMillis) {
        return getAgeByBirth(new Date(Long.parseLong(birthdayMillis))) < ADULT_AGE;
    }

    /** Full years from the birthday to today. */
    public static int getAgeByBirth(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        if (month < 0 || month == 0 && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    /** A click on a control: the event id and the user who clicked ({@code extra} is not sent). */
    public static void doPointClickData(Context context, String eventId, String extra, String userId) {
        Point.doCLICK(context, new ClickData(eventId, userId));
    }

    /** A click whose callback runs once the point is saved. */
    public static void doPointClickData(Context context, String eventId, String extra, Point.DataSaveCallBack callBack) {
        Point.doCLICK(context, new ClickData(eventId, Constant.USERID), callBack);
    }

    public static void doPointActionData(Context context, ActionData actionData) {
        Point.doPoint(context, actionData);
    }

    public static void doPointActionRoleData(Context context, UserExtraData roleData) {
        Point.doPointRole(context, roleData);
    }

    /** Starts timing how long the user stays on a screen; {@code relatedValue} is the user it counts for. */
    public static void updateUiTimeStart(Context context, String uiName, long relatedValue, long startTime) {
        Point.doTimeStatisc(context, new TimeStatisticData(uiName, relatedValue, startTime));
    }

    /** Ends the timing of a screen and reports it. */
    public static void updateUiTimeEnd(Context context, String uiName, long endTime) {
        Point.doTimeStatiscEnd(context, uiName, endTime);
    }
}
