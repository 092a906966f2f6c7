/*
 * Formats times in the default locale and yields now shifted by a stored offset, which
 * getDateWithOffset reads from the preferences on each call.
 */
package company.km.syncdji.android.help_classes;

import company.km.syncdji.android.preference.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeHelper {

    public static String format(String pattern, long timeMillis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    public static long utcNowInMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Now plus the developer plan offset "days:hours:mins" from the hidden settings; now when no
     * (valid) offset is set.
     */
    public static Date getDateWithOffset() {
        long now = utcNowInMillis();
        String offset = AppPreferences.INSTANCE.getPlanOffsetDate();
        if (StringHelper.isEmpty(offset)) {
            return new Date(now);
        }
        try {
            String[] parts = offset.trim().split(":");
            long days = parts.length > 0 ? Long.parseLong(parts[0].trim()) : 0;
            long hours = parts.length > 1 ? Long.parseLong(parts[1].trim()) : 0;
            long mins = parts.length > 2 ? Long.parseLong(parts[2].trim()) : 0;
            // Missing parts count as zero: "1:2:30" gives (1*24+2)*60+30 = 1590 minutes, so
            // 95,400,000 ms are added; negative parts shift back.
            return new Date(now + ((days * 24 + hours) * 60 + mins) * 60_000L);
        } catch (NumberFormatException e) {
            return new Date(now);
        }
    }
}
