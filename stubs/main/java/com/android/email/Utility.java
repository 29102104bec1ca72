package com.android.email;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the mail library of the platform's e-mail application: the API that services.EmailService
 * and email.EmailDashboard call, doing its work over javax.mail (com.sun.mail:javax.mail).
 */
public class Utility {

    public static boolean isDateToday(Date date) {
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        return today.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }
}
