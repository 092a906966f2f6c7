package company.km.syncdji.android.help_classes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StringHelper {
    private static final String ANALYTICS_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Orders version strings newest first: compare(a, b) < 0 when a is the newer version. Versions
     * are compared by their numeric parts ("1.10.2" > "1.9"); a null or empty version is never
     * newer than any other and sorts last.
     */
    private static final Comparator<String> VERSION_COMPARATOR = (a, b) -> {
        boolean aEmpty = isEmpty(a), bEmpty = isEmpty(b);
        if (aEmpty || bEmpty) {
            return aEmpty == bEmpty ? 0 : (aEmpty ? 1 : -1);
        }
        String[] left = a.trim().split("\\D+");
        String[] right = b.trim().split("\\D+");
        int length = Math.max(left.length, right.length);
        for (int i = 0; i < length; i++) {
            long l = i < left.length ? parseLong(left[i]) : 0;
            long r = i < right.length ? parseLong(right[i]) : 0;
            if (l != r) {
                return l > r ? -1 : 1;
            }
        }
        return 0;
    };

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static Comparator<String> getVersionComparator() {
        return VERSION_COMPARATOR;
    }

    /**
     * Parses value with pattern; null when value is null or unparseable.
     */
    public static Date dateFromString(String value, String pattern) {
        if (isEmpty(value)) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(value);
        } catch (ParseException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Date in UTC as "yyyy-MM-dd HH:mm:ss", the form the analytics tags carry; empty for null.
     */
    public static String toAnalyticsDate(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(ANALYTICS_DATE_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static long parseLong(String part) {
        try {
            return part.isEmpty() ? 0 : Long.parseLong(part);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
