/*
 * Collects static helpers under one holder class. Version holds a four-part version number that it
 * parses from a dotted string, compares and prints. Device reads display metrics, identifiers,
 * locale and file types through the context from ContextHelper. Application reads the package
 * name, installer and version, and launches settings screens, store pages and links.
 * infoByVariable maps a variable name to one of these values or to stored preferences. Several
 * getters keep their first result in static fields for the life of the process, and the launchers
 * check that some activity resolves an intent before starting it.
 */
package company.km.syncdji.android.help_classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.onesignal.OneSignal;

import company.km.syncdji.android.data_access_layer.EntityDevice;
import company.km.syncdji.android.log.LogWriter;
import company.km.syncdji.android.preference.CloudAppPreferences;
import company.km.syncdji.android.ui.activity.ActivitySimpleBrowser;
import company.km.syncdji.android.ui.activity.ActivityUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

public class My {

    /**
     * Four integer parts, compared from major down to revision, with missing trailing parts read
     * as zero.
     */
    public static class Version {
        /**
         * The number of parts every Version holds. Shorter inputs are padded with zeros up to this
         * count.
         */
        private static final int
                VERSION_ENTRIES = 4;

        private final int _major;
        private final int _minor;
        private final int _build;
        private final int _revision;

        public Version(int major, int minor, int build, int revision) {
            this._major = major;
            this._minor = minor;
            this._build = build;
            this._revision = revision;
        }

        /**
         * Pads the given list in place with zeros up to four entries, so a parsed "3.1" becomes
         * 3.1.0.0. Entries past the fourth are ignored, and the list must accept add when it is
         * short.
         */
        public Version(List<Integer> v) {
            if (v.size() < VERSION_ENTRIES) {
                for (int i = v.size(); i < VERSION_ENTRIES; i++)
                    v.add(0);
            }

            this._major = v.get(0);
            this._minor = v.get(1);
            this._build = v.get(2);
            this._revision = v.get(3);
        }

        public Version(int major, int minor) {
            this(major, minor, 0, 0);
        }

        public Version(int major) {
            this(major, 0, 0, 0);
        }

        public int getMajor() {
            return _major;
        }

        public int getMinor() {
            return _minor;
        }

        public int getBuild() {
            return _build;
        }

        public int getRevision() {
            return _revision;
        }

        /**
         * Trailing zero parts are dropped, but inner zeros are kept once a later part is non-zero.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();

            if(_revision != 0) {
                sb.append('.').append(_revision);
            }
            if(_build != 0 || sb.length() > 0) {
                sb.insert(0, "." + _build);
            }
            if(_minor != 0 || sb.length() > 0) {
                sb.insert(0, "." + _minor);
            }

            if(_major != 0 || sb.length() > 0) {
                sb.insert(0, _major);
            }

            return sb.toString();
        }

        public int compareTo(Version other) {
            if (_major != other._major)
                return _major >= other._major ? 1 : -1;
            if (_minor != other._minor)
                return _minor >= other._minor ? 1 : -1;
            if (_build != other._build)
                return _build >= other._build ? 1 : -1;
            if (_revision != other._revision)
                return _revision >= other._revision ? 1 : -1;

            return 0;
        }

        /**
         * Splits on literal dots, since split takes a regex, and parses each piece as a decimal
         * int. A piece that is not a number makes parseInt throw NumberFormatException to the
         * caller.
         */
        private static List<Integer> split(String version) {
            String[] parts = version.split("\\.");
            if (parts.length == 0)
                return Collections.emptyList();

            List<Integer> result = new ArrayList<>(VERSION_ENTRIES);
            for (String part : parts)
                result.add(Integer.parseInt(part));

            return result;
        }

        public static Version parse(String version) {
            return new Version(split(version));
        }
    }

    public static class Device {

        public enum ERingerMode {Normal, Silent, Vibrate}

        /**
         * Both constants hold 1,048,576 bytes, one as a float and one as a long, for size
         * arithmetic in either type.
         */
        public static final float BYTES_IN_MB = 1024f * 1024;
        public static final int MIN_HD_DPI = 280;
        public static final long LBYTES_IN_MB = 1024l * 1024l;
        private static String _androidId;
        private static String _androidDeviceId;
        private static String _pushToken;
        private static String _userName;
        private static String _userEmail;
        /**
         * Filled on the first getDensity call and never refreshed afterwards.
         */
        private static Float _density;
        private static Integer STATUS_BAR_HEIGHT;

        private static float _writeInternal, _writeExternal, _readInternal, _readExternal;

        /**
         * Matches the manufacturer string exactly and case-sensitively, unlike isDJIDevice.
         */
        public static boolean isAmazon() {
            return android.os.Build.MANUFACTURER.equals("Amazon");
        }


        /**
         * Guards against a null manufacturer and compares in lower case, so "DJI" and "dji" both
         * match.
         */
        public static boolean isDJIDevice() {
            if(android.os.Build.MANUFACTURER != null) {
                return android.os.Build.MANUFACTURER.toLowerCase().equals("dji");
            }
            return false;
        }

        /**
         * Reads which package installed this app. A null installer counts as not installed from
         * the Amazon store.
         */
        public static boolean isAmazonMarket(Context context) {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer != null && installer.startsWith("com.amazon");
        }

        /**
         * True when at least one activity on the device can handle the intent. The launchers below
         * call this before startActivity.
         */
        public static boolean isIntentAvailable(Context context, Intent intent) {
            final PackageManager packageManager = context.getPackageManager();
            if (intent.resolveActivity(packageManager) != null) {
                return true;
            }

            return false;
        }

        /**
         * getPackageInfo throws NameNotFoundException for a package that is absent, and that
         * exception is the false case.
         */
        public static boolean isPackageInstalled(String packageName, Context context) {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /**
         * Reads the display name from the device owner's profile contact and caches it. The name
         * is taken only when the query returns exactly one row and moveToFirst puts the cursor on
         * it. Any other outcome, or any exception, caches the empty string, which is non-null, so
         * the query is not repeated.
         */
        public static String getUserName() {
            if (_userName == null) {
                try {
                    Cursor c =
                            ContextHelper.getApplication().getContentResolver().query(ContactsContract.Profile.CONTENT_URI, null, null, null, null);
                    int count = c.getCount();

                    c.moveToFirst();
                    int position = c.getPosition();
                    if (count == 1 && position == 0) {
                        _userName = c.getString(c.getColumnIndex(ContactsContract.Profile.DISPLAY_NAME));
                    }
                    c.close();


                    // Normalises a null or empty name to "", so callers never get null from this
                    // method.
                    if (TextUtils.isEmpty(_userName))
                        _userName = "";

                } catch (Exception e) {
                    _userName = "";
                    LogWriter.e(e);
                }
            }

            return _userName;
        }


        /**
         * Diagonal in inches from the physical pixel density on each axis. For example, 1080 by
         * 1920 pixels at 480 dpi gives 2.25 and 4.0 inches, so the diagonal is sqrt(5.0625 + 16),
         * about 4.59.
         */
        static double getDisplayInches() {
            DisplayMetrics dm = ContextHelper.getContext().getResources().getDisplayMetrics();
            double inchesX = dm.widthPixels / dm.xdpi;
            double inchesY = dm.heightPixels / dm.ydpi;
            return Math.sqrt(Math.pow(inchesX, 2) + Math.pow(inchesY, 2));
        }

        /**
         * Width in density-independent pixels: the default display's pixel width divided by the
         * resource density. For example, 1080 px at density 3.0 gives 360 dp.
         */
        public static float getDisplayWidthDp() {
            Display display = ((WindowManager) ContextHelper.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float density = ContextHelper.getContext().getResources().getDisplayMetrics().density;
            float dpWidth = outMetrics.widthPixels / density;

            return dpWidth;
        }

        /**
         * Same as getDisplayWidthDp, using the height in pixels.
         */
        public static float getDisplayHeightDp() {
            Display display = ((WindowManager) ContextHelper.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float density = ContextHelper.getContext().getResources().getDisplayMetrics().density;
            float dpHeight = outMetrics.heightPixels / density;

            return dpHeight;
        }

        public static int getDisplayDpi() {
            return ContextHelper.getContext().getResources().getDisplayMetrics().densityDpi;
        }

        public static float getDisplayDpiX() {
            return ContextHelper.getContext().getResources().getDisplayMetrics().xdpi;
        }

        public static float getDisplayDpiY() {
            return ContextHelper.getContext().getResources().getDisplayMetrics().ydpi;
        }

        public static int getDisplayWidthPx() {
            return ContextHelper.getContext().getResources().getDisplayMetrics().widthPixels;
        }

        public static int getDisplayHeightPx() {
            return ContextHelper.getContext().getResources().getDisplayMetrics().heightPixels;
        }


        /**
         * Returns a Configuration orientation constant, which generateDeviceInfoReport compares
         * with ORIENTATION_PORTRAIT.
         */
        public static int getDeviceOrientation() {
            return ContextHelper.getContext().getResources().getConfiguration().orientation;
        }

        /**
         * Sets a throwaway TextView to 12, 14, 18 and 22 dp and reads back the resulting size in
         * pixels, showing how this screen's density scales text.
         */
        public static String getTextSizeDpByPx() {
            TextView tv = new TextView(ContextHelper.getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            float d1 = tv.getTextSize();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            float d2 = tv.getTextSize();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
            float d3 = tv.getTextSize();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
            float d4 = tv.getTextSize();

            return String.format("Fonts dp/px: [%s/%s] [%s/%s] [%s/%s] [%s/%s]", 12, d1, 14, d2, 18, d3, 22, d4);
        }

        /**
         * Same probe in sp units, so the result also includes the user's font scale setting.
         */
        public static String getTextSizeSpByPx() {
            TextView tv = new TextView(ContextHelper.getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            float d1 = tv.getTextSize();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            float d2 = tv.getTextSize();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            float d3 = tv.getTextSize();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
            float d4 = tv.getTextSize();

            return String.format("Fonts dp/px: [%s/%s] [%s/%s] [%s/%s] [%s/%s]", 12, d1, 14, d2, 18, d3, 22, d4);
        }

        /**
         * Caches the ANDROID_ID setting. If reading it throws, the field stays null and the next
         * call tries again.
         */
        public static String getDeviceId() {
            if (_androidId == null) {
                try {
                    _androidId = Settings.Secure.getString(ContextHelper.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                    LogWriter.e(e);
                }
            }

            return _androidId;
        }

        /**
         * Accepts only names that are wholly "cpu" plus digits, such as cpu0 or cpu12, and rejects
         * siblings like cpufreq or cpuidle, because Pattern.matches must match the whole name.
         */
        private static class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by one or more digits
                if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        public static enum EFileType {
            UNKNOWN, IMAGE, LOOP_VIDEO
        }

        /**
         * Wraps a plain-text send intent in a chooser titled title. The result is true only when
         * both the send intent and the chooser resolve and the chooser is started. Any exception
         * is logged and gives false.
         */
        public static boolean shareApp(Context context, String title, String subject, String content) {
            boolean result = false;
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, content);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // NEW_TASK lets the chooser start from a non-activity context. The other two flags
                // keep it out of the back stack and out of recents.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                if (Device.isIntentAvailable(context, intent)) {
                    Intent shareIntent = Intent.createChooser(intent, title);
                    if (Device.isIntentAvailable(context, shareIntent)) {
                        context.startActivity(shareIntent);
                        result = true;
                    }
                }
            } catch (Exception e) {
                LogWriter.e(e);
            }
            return result;
        }

        /**
         * Counts the cpuN entries in the system CPU directory. If listing fails, for example when
         * listFiles returns null and files.length throws, the exception is logged and 4 is
         * returned.
         */
        static int getNumCores() {
            try {
                //Get directory containing CPU info
                File dir = new File("/sys/devices/system/cpu/");
                //Filter to only list the devices we care about
                File[] files = dir.listFiles(new CpuFilter());
                //Return the number of cores (virtual CPU devices)
                return files.length;
            } catch (Exception e) {
                LogWriter.e(e);
                return 4;
            }
        }

        /**
         * Rounds to the nearest pixel. At density 2.625, 10 dp gives 26.25, which rounds to 26.
         */
        public static int dpToPx(final int dp) {
            return Math.round(dp * getDensity());
        }

        public static float getDensity() {
            if (_density == null) {
                _density = ContextHelper.getContext().getResources().getDisplayMetrics().density;
            }

            return _density;
        }

        public static String getDeviceName() {
            return Build.MODEL;
        }

        public static String getOSVersion() {
            return Build.VERSION.RELEASE;
        }

        /**
         * Builds a multi-line text report for diagnostics. It labels every orientation that is not
         * portrait as "landscape".
         */
        public static String generateDeviceInfoReport() {
            return new StringBuilder().append(String.format("Orientation: %s", getDeviceOrientation() == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape")).append("\n")
                    .append(String.format("Display Inches: %s", getDisplayInches())).append("\n")
                    .append(String.format("Resolution: W[%s] H[%s]", getDisplayWidthPx(), getDisplayHeightPx())).append("\n")
                    .append(String.format("Density DPI: %s", getDisplayDpi())).append("\n")
                    .append(String.format("X Y DPI: X[%s] Y[%s]", getDisplayDpiX(), getDisplayDpiY())).append("\n")
                    .append(getTextSizeSpByPx()).append("\n")
                    .append(getTextSizeDpByPx())
                    .toString();
        }

        /**
         * @param itemSize      widht or height
         * @param itemSpace     width or height
         * @param minItemSize
         * @param itemExpectedSize
         * @return Grid list items count in x/y dimension
         */
        public static int calculateGridItemsListCount(int itemSize, int itemSpace, int minItemSize, int itemExpectedSize) {
            // Tries counts from 20 down to 1 and picks the largest count whose per-item size fits
            // the two bounds. itemSize is the available length and itemSpace the gap per item.
            int result = 0;
            final int itemCntMax = 20;
            int perItemSize;
            for (int i = itemCntMax; i > 0; i--) {
                // The spacing is counted once per item plus one extra pixel. The remainder is
                // split evenly and truncated to an int.
                float x = itemSize - (itemSpace * i + 1);
                perItemSize = (int) (x / i);

                // The first, and so largest, i whose per-item size lies between minItemSize and
                // itemExpectedSize wins. With min 100 and expected 200, i = 10 gives 89 and fails,
                // and i = 9 gives 101 and succeeds.
                if (minItemSize <= perItemSize && itemExpectedSize >= perItemSize) {
                    result = i;
                    break;
                }
            }

            if (result == 0) {
                // Fallback only. It divides by minItemSize and itemExpectedSize, so both must be
                // non-zero when no i fits.
                final int itemCountMin = itemSize / minItemSize;
                // Example with no fitting count: itemSize 1000, itemSpace 10, min 500, expected
                // 600. Count 1 gives 989 and count 2 gives 489, so neither fits. The fallback
                // gives 1000 / 500 = 2, and 1000 / 600 = 1 is not above 2, so the result is 2.
                if (itemCountMin >= 2) {
                    result = itemCountMin;
                }

                // When larger than 2, this count replaces the one from minItemSize. The result is
                // never below 1.
                final int itemCountMax = itemSize / itemExpectedSize;
                if (itemCountMax > 2) {
                    result = itemCountMax;
                }
                if (result == 0) {
                    result = 1;
                }
            }

            return result;
        }


        /**
         * Classifies a name by its extension. "loop" is checked before the MIME lookup, and any
         * other extension counts as an image when its MIME type contains "image". A name with no
         * extension is UNKNOWN.
         */
        public static EFileType getFileType(String fileName) {
            // Need to be not null
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileName);
            if (!TextUtils.isEmpty(fileExtension)) {
                fileExtension = fileExtension.toLowerCase();
                if ("loop".equals(fileExtension))
                    return EFileType.LOOP_VIDEO;

                final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
                if ((mimeType != null) && (mimeType.contains("image")))
                    return EFileType.IMAGE;
                return EFileType.UNKNOWN;
            }

            return EFileType.UNKNOWN;
        }

        /**
         * Tries the extension in the URI string first. When there is none, as with many content
         * URIs, it asks the content resolver. The result is null when there is no context, no
         * match or an exception.
         */
        public static String getMimeType(Context context, Uri uri) {
            try {
                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                if (!TextUtils.isEmpty(extension)) {
                    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                }

                if (context != null) {
                    return context.getContentResolver().getType(uri);
                }
                return null;
            } catch (Exception ex) {
                LogWriter.e(ex);
            }

            return null;
        }

        /**
         * Uses the same diagonal formula as getDisplayInches, but on the given context's metrics.
         * A diagonal of 7 inches or more counts as a tablet.
         */
        public static boolean isTablet(Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            float yInches = metrics.heightPixels / metrics.ydpi;
            float xInches = metrics.widthPixels / metrics.xdpi;
            double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
            return diagonalInches >= 7;
        }

        /**
         * Returns the country code of the system's first locale, reading LocaleList on API 24 and
         * newer and the single locale field before that. On an exception it falls back to the JVM
         * default locale's country, which may be empty.
         */
        public static String getLocation() {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
                    return locales.get(0).getCountry();
                } else
                    return Resources.getSystem().getConfiguration().locale.getCountry();
            } catch (Exception e) {
                LogWriter.e(e);
                return Locale.getDefault().getCountry();
            }
        }

    }

    public static class Application {

        /**
         * Each field is filled lazily by its getter and kept for the life of the process.
         */
        private static Integer _versionCode;
        private static String _packageName;
        private static String _versionString;
        private static String _versionShortString;
        private static String _installer;
        private static Boolean _isEmulator;

        public static String getPackageName() {
            if (_packageName == null) {
                _packageName = ContextHelper.getContext().getPackageName();
            }

            return _packageName;
        }

        /**
         * Caches the installing package name, or "unknown" when there is none or the lookup
         * throws. Because "unknown" is not empty, the lookup runs only once.
         */
        public static String getInstaller() {

            if (TextUtils.isEmpty(_installer)) {

                try {
                    _installer = ContextHelper.getContext().getPackageManager().getInstallerPackageName(ContextHelper.getContext().getPackageName());

                } catch (Exception e) {
                    LogWriter.e(e);
                }

                if (TextUtils.isEmpty(_installer)) {
                    _installer = "unknown";
                }
            }

            return _installer;
        }

        /**
         * Treats the device as an emulator only when the brand is "generic", ignoring case.
         */
        public static boolean getIsEmulator() {
            if (_isEmulator == null) {
                _isEmulator = "generic".equals(android.os.Build.BRAND.toLowerCase());
            }

            return _isEmulator;
        }

        /**
         * Caches versionName. The field is reset to "" before the lookup, so a missing package
         * leaves "" and a later call retries. A null versionName also leaves the field unset, so
         * it is looked up again.
         */
        public static String getVersion() {
            if (_versionString == null || _versionString.isEmpty()) {
                try {
                    _versionString = "";
                    _versionString = ContextHelper.getContext().getPackageManager().getPackageInfo(ContextHelper.getContext().getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                }
            }

            return _versionString;
        }

        /**
         * Parses the version and prints it back with trailing zero parts dropped, then appends "-"
         * and the current generation. For example, "2.1.0" gives "2.1-" followed by the
         * generation. Any exception is ignored and leaves the field unset, so the call is retried
         * and may return null or "".
         */
        public static String getShowVersion() {
            if (_versionShortString == null || _versionShortString.isEmpty()) {
                try {
                    _versionShortString = convertVersionToShow(Version.parse(getVersion())) + "-" + CloudAppPreferences.INSTANCE.getCurrentGeneration();
                } catch (Exception e) {
                }
            }

            return _versionShortString;
        }

        public static String convertVersionToShow(Version version) {
            return version.toString();
        }

        /**
         * Caches the manifest version code, or 0 when the package lookup fails.
         */
        public static int getVersionCode() {
            if (_versionCode == null) {
                try {
                    Context context = ContextHelper.getContext();
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    _versionCode = packageInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    _versionCode = 0;
                }
            }

            return _versionCode;
        }


        /**
         * Opens the location settings screen. Returns false for a null context or when no activity
         * handles the intent.
         */
        public static boolean openLocationSettings(Context context) {
            boolean result = false;
            if (context != null) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                if (Device.isIntentAvailable(context, intent)) {
                    result = true;
                    context.startActivity(intent);
                }
            }
            return result;
        }

        /**
         * Tries the market scheme first. When nothing handles it, it falls back to the Play web
         * page, which only runs if a handler exists. Returns true only when one of the two was
         * started.
         */
        public static boolean openAppOnGooglePlay(Context context, String appPackageName) {
            boolean result = false;
            if (context != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                if (Device.isIntentAvailable(context, intent)) {
                    result = true;
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    try {
                        Intent intentWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                        if (Device.isIntentAvailable(context, intentWeb)) {
                            result = true;
                            intentWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intentWeb);
                        }
                    } catch (Exception e) {
                        LogWriter.e(e);
                    }
                }
            }
            return result;
        }

        /**
         * Opens this app's details screen, built from the cached package name, with the same flags
         * as shareApp.
         */
        public static boolean openPermissionSettings(Context context) {
            boolean result = false;
            if (context != null) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + Application.getPackageName()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                if (Device.isIntentAvailable(context, intent)) {
                    result = true;
                    context.startActivity(intent);
                }
            }
            return result;
        }

        public static boolean openConnectionSettings(Context context) {
            boolean result = false;
            if (context != null) {
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                if (Device.isIntentAvailable(context, intent)) {
                    result = true;
                    context.startActivity(intent);
                }
            }
            return result;
        }

        /**
         * A null context passes a null package name, and the null check in the two-argument
         * overload then returns false.
         */
        public static boolean openAppOnGooglePlay(Context context) {
            return openAppOnGooglePlay(context, context != null ? context.getPackageName() : null);
        }

        /**
         * Passes false for openInBrowser, so a link with no handler is silently ignored.
         */
        public static void openExternalLink(Activity activity, String link) {
            openExternalLink(activity, link, false);
        }

        /**
         * Opens the link in any app that views it. If none does, it uses the in-app browser only
         * when asked to and the context is an Activity. Otherwise nothing happens and no error is
         * reported. Exceptions, such as from a null link, are logged.
         */
        public static void openExternalLink(Context context, String link, boolean openInBrowser) {
            if (context != null) {

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    if (Device.isIntentAvailable(context, intent)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    } else if (openInBrowser && context instanceof Activity) {
                        ActivityUtils.startActivityWithTransition((Activity) context, ActivitySimpleBrowser.createIntent(context, link));
                    }
                } catch (Exception e) {
                    LogWriter.e(e);
                }
            }
        }
    }
    /**
     * Looks up a value by a case-insensitive key and returns null for unknown keys. variable must
     * not be null, since toLowerCase is called on it directly.
     */
    @Nullable
    public static String infoByVariable(String variable) {
        String result = null;
        switch (variable.toLowerCase()) {
            case "osplayerid": {
                // The push user id from OneSignal's current subscription state.
                result = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
                break;
            }
            case "lastdevid": {
                // Returns null when no last device is stored.
                EntityDevice lastDevice = CloudAppPreferences.INSTANCE.getLastDevice();
                if(lastDevice != null) {
                    result = lastDevice.DeviceId;
                }
                break;
            }
            case "lastdevmodel": {
                EntityDevice lastDevice = CloudAppPreferences.INSTANCE.getLastDevice();
                if(lastDevice != null) {
                    result = lastDevice.Model;
                }
                break;
            }
            case "email": {
                // no value is provided for email
                break;
            }

            case "pro": {
                // Encodes whether any purchase is active as the string "1" or "0".
                result = CloudAppPreferences.INSTANCE.hasActivePurchases() ? "1" : "0";
                break;
            }

            case "osdevmodel": {
                result = Device.getDeviceName();
                break;
            }

            case "osversion": {
                result = Device.getOSVersion();
                break;
            }

        }

        return result;
    }
}
