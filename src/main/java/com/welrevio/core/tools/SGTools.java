/*
 * Static helpers shared across the SDK: Base64 and MD5 strings, clipboard access, Gson-based JSON
 * conversion, typed reads from loosely typed maps, package and version lookups, screen and
 * resource metrics, asset loading and path trimming. Most helpers are stateless. The one exception
 * is isDebug, which is filled lazily and then kept. Helpers that take no Context get the
 * Application from SGApplicationExecutor, so they need it registered before they are called. The
 * numeric map getters turn the stored value into JSON and back, so that Integer, Long and Double
 * values can be read as any of the three types.
 */
package com.welrevio.core.tools;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.welrevio.core.executor.SGApplicationExecutor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONObject;

///SGTools class for managing and providing general utility functions.
///
///This class contains a set of static methods used to execute common operations.
///You can call these functions directly anywhere without creating an instance.
public class SGTools {

    /**
     * Stays null until the first syncIsDebug call, then keeps that answer for the life of the
     * process.
     */
    private static Boolean isDebug = null;

    ///Decodes a Base64-encoded string.
    public static String base64ToString(String input) {
        // Both the input bytes and the decoded text use the platform default charset; NO_WRAP
        // means the input needs no line breaks.
        byte[] decodedBytes = Base64.decode(input.getBytes(), Base64.NO_WRAP);
        return new String(decodedBytes);
    }

    ///Writes the specified content to the system clipboard.
    public static void copyText(Context application, String text, String label) {
        ClipboardManager clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null)
            return;
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
    }

    public static JSONObject deserializeJSONObject(String json, JSONObject def) {
        try {
            // Any parse exception, including one from null or malformed text, yields def instead
            // of throwing.
            return new JSONObject(json);
        } catch (Exception e) {
            return def;
        }
    }

    ///Converts a JSON string into a specified object and returns that object.
    public static <T> T deserializeJson(String json, Type type) {
        Gson gson = new Gson();
        // No catch here: malformed JSON throws Gson's exception, and a null string gives null.
        return gson.fromJson(json, type);
    }

    ///Converts a JSON string into a specified object and returns that object.
    public static <T> T deserializeJson(String json, Type type, T defaultValue) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(json, type);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static <T extends Enum<T>> String[] enumArrayToStringArray(T[] enumArray) {
        // Names follow the array order, so for an enum with constants A and B you get {"A", "B"}.
        String[] stringArray = new String[enumArray.length];
        for (int i = 0; i < enumArray.length; i++) {
            stringArray[i] = enumArray[i].name();
        }
        return stringArray;
    }

    public static <T extends Enum<T>> String[] getAllEnumNames(Class<T> enumClass) {
        T[] array = enumClass.getEnumConstants();
        return enumArrayToStringArray(array);
    }

    ///Returns the application name.
    public static String getAppName(Context application) {
        try {
            PackageManager packageManager = application.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(application.getPackageName(), 0);
            // The label is cast to String, so a styled CharSequence label would fail the cast.
            return (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    ///Returns the current time as a Unix timestamp in seconds.
    public static long getCurrentTime() {
        // Integer division truncates, so 1999 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }

    ///Returns the current time as a Unix timestamp in milliseconds.
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static int getDP(Context environment, float dp) {
        Resources resources = environment.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Converts dp to pixels using the display density, and the cast truncates: 10.5 dp at
        // density 1.5 is 15.75 px and returns 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
    }

    public static boolean getMapBoolean(Map<?, ?> map, Object key, boolean defaultValue) {
        if (map != null && map.containsKey(key)) {
            Object rawvalue = map.get(key);
            // Only an actual Boolean counts; a stored "true" string or 1 returns defaultValue.
            if (rawvalue instanceof Boolean) {
                return (Boolean) rawvalue;
            }
        }
        return defaultValue;
    }

    public static double getMapDouble(Map<?, ?> map, Object key, double defaultValue) {
        // The value round-trips through JSON, so a stored Integer 3 becomes "3" and reads as 3.0.
        // The default is used only when the map is null or the key is absent; a present value Gson
        // cannot read as a number throws.
        if (map != null && map.containsKey(key)) {
            String json = serializeObject(map.get(key));
            return deserializeJson(json, double.class);
        }
        return defaultValue;
    }

    public static int getMapInt(Map<?, ?> map, Object key, int defaultValue) {
        // Same JSON round trip as getMapDouble, so Long and Double values stored under the key are
        // read as int by Gson.
        if (map != null && map.containsKey(key)) {
            String json = serializeObject(map.get(key));
            return deserializeJson(json, int.class);
        }
        return defaultValue;
    }

    public static long getMapLong(Map map, Object key, long defaultValue) {
        if (map != null && map.containsKey(key)) {
            String json = serializeObject(map.get(key));
            return deserializeJson(json, long.class);
        }
        return defaultValue;
    }

    public static String getMapString(Map map, Object key) {
        // Yields null when the key is absent or its value is not a String; there is no conversion
        // from numbers.
        return getMapValue(map, key, String.class);
    }

    public static String getMapString(Map map, Object key, String defaultValue) {
        String value = getMapString(map, key);
        if (value == null)
            return defaultValue;
        return value;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getMapValue(Map map, Object key) {
        // The cast is unchecked, so a mismatched T fails only where the caller uses the result.
        if (map.containsKey(key)) {
            return (T) map.get(key);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getMapValue(Map map, Object key, Class<?> pattern) {
        if (map != null && map.containsKey(key)) {
            Object rawvalue = map.get(key);
            // isInstance is false for null, so a key mapped to null gives null, just like an
            // absent key.
            if (pattern.isInstance(rawvalue)) {
                return (T) rawvalue;
            }
        }
        return null;
    }

    public static String getObjMessage(Object obj) {
        // Raw Strings are wrapped in quotes without escaping; everything else goes through
        // pretty-printing Gson with HTML escaping off.
        if (obj instanceof String) {
            return String.format("\"%s\"", obj);
        }
        GsonBuilder gb = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting();
        Gson gson = gb.create();
        return gson.toJson(obj);
    }

    /**
     * Turns an object into one line per top-level entry. For example, {"a":1} gives ["\"a\" : 1"],
     * [5,6] gives ["0 : 5", "1 : 6"], and a primitive gives its JSON text as the only element.
     * Non-JsonElement input is serialized and then re-parsed first.
     */
    public static String[] getObjMessageList(Object obj) {
        if (obj == null) {
            return new String[0];
        }
        JsonElement je = null;
        if (obj instanceof JsonElement) {
            je = (JsonElement) obj;
        } else {
            String json = serializeObject(obj);
            je = JsonParser.parseString(json);
        }
        if (je instanceof JsonObject) {
            JsonObject jo = (JsonObject) je;
            List<String> results = new ArrayList<String>();
            Set<String> keys = jo.keySet();
            for (String key : keys) {
                JsonElement value = jo.get(key);
                // Here the value is a JsonElement, not a String, so even string values go through
                // Gson and come out quoted and escaped.
                results.add(String.format("%s : %s", getObjMessage(key), getObjMessage(value)));
            }
            return results.toArray(new String[0]);
        } else if (je instanceof JsonArray) {
            JsonArray arr = (JsonArray) je;
            List<String> results = new ArrayList<String>();
            for (int i = 0; i < arr.size(); i++) {
                JsonElement value = arr.get(i);
                results.add(String.format("%s : %s", i, getObjMessage(value)));
            }
            return results.toArray(new String[0]);
        } else {
            return new String[]{je.toString()};
        }
    }

    public static int getRandomInt(int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("min must be <= max");
        }

        // ThreadLocalRandom's bound is exclusive, so max + 1 makes max reachable; equal ends
        // return directly.
        if (min == max) {
            return min;
        }

        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }

    public static int getResId(String resName, String type) {
        Application environment = SGApplicationExecutor.getApplication();
        if (environment != null) {
            // Gives 0 both when no Application is registered and when getIdentifier finds no such
            // resource.
            return environment.getResources().getIdentifier(resName, type, environment.getPackageName());
        } else {
            return 0;
        }
    }

    public static int getScreenHeight(Context environment) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) environment.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        // Reads metrics from the default display of the WindowManager found in the given Context.
        display.getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context environment) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) environment.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        display.getMetrics(dm);
        return dm.widthPixels;
    }

    ///Gets the contents of the system clipboard.
    public static String getText(Context application) {
        ClipboardManager clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null)
            return null;
        if (!clipboard.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // Only the first clip item is read; coerceToText turns a URI or intent item into text, so
        // non-text clips can still give a string.
        CharSequence sequence = clip.getItemAt(0).coerceToText(application);
        if (sequence != null) {
            return sequence.toString();
        }
        return null;
    }

    ///Determines whether the given string is empty.
    ///
    ///Returns true if the string is null or length 0, otherwise returns false.
    public static Boolean isEmpty(String string) {
        return string == null || string.isEmpty();
    }

    @SuppressWarnings("unchecked")
    public static <T> T mutableCopy(T source) {
        if (source == null) {
            return null;
        }
        String json = serializeObject(source);
        return deserializeJson(json, source.getClass());
    }

    public static String packageName() {
        return SGApplicationExecutor.getApplication().getPackageName();
    }

    public static String readFileFromResources(String filename) {
        // Reads from the app's assets, not from res; both streams are closed by
        // try-with-resources.
        try (InputStream inputStream = SGApplicationExecutor.getApplication().getAssets().open(filename);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets "\n", including the last, so CRLF files come back with LF endings
                // and a trailing newline.
                stringBuilder.append(line).append("\n");
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            // Errors are logged and then null is returned; no exception reaches the caller.
            String message = "load " + filename + " err:" + e.getMessage();
            SGLog.error("SGTools", message);
        }
        return null;
    }

    public static String removeExtension(String path) {
        if (path == null) {
            return null;
        }
        int lastDotIndex = path.lastIndexOf(".");
        int lastSeparatorIndex = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        // The dot must not be first and must come after the last separator. So "a/b.txt" gives
        // "a/b", ".bashrc" and "v1.2/file" stay unchanged, and "a/.hidden" gives "a/".
        if (lastDotIndex != -1 && lastDotIndex != 0 && lastSeparatorIndex <= lastDotIndex) {
            return path.substring(0, lastDotIndex);
        }
        return path;
    }

    ///Converts a given object into a JSON string.
    ///
    ///Returns the JSON string representation of the given object.
    public static String serializeObject(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    ///Encodes a string to a Base64-encoded string.
    public static String stringToBase64(String input) {
        return Base64.encodeToString(input.getBytes(), Base64.NO_WRAP);
    }

    public static String stringToMD5(String src) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            // Uses the default charset. Each digest byte becomes two lowercase hex digits, with a
            // zero added for values below 0x10, giving a 32-character string.
            byte[] digest = md.digest(src.getBytes());
            StringBuilder sb = new StringBuilder();

            for (byte b : digest) {
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) sb.append('0');
                sb.append(hex);
            }

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    ///Returns a bool indicating whether it is a debug environment.
    public static boolean syncIsDebug(Context environment) {
        if (isDebug == null) {
            ApplicationInfo applicationInfo = environment.getApplicationInfo();
            if (applicationInfo != null) {
                // The value comes from the app's debuggable manifest flag, not from the build type
                // of this code; later calls ignore the environment passed in.
                isDebug = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            } else {
                isDebug = false;
            }
        }
        return isDebug;
    }

    ///Gets the application version code.
    public static int versionCode() {
        Application environment = SGApplicationExecutor.getApplication();
        PackageManager packageManager = environment.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(environment.getPackageName(), 0);
            // The deprecated int versionCode field is read; 0 is returned if the package lookup
            // fails.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    ///Gets the application version name.
    public static String versionName() {
        Application environment = SGApplicationExecutor.getApplication();
        PackageManager packageManager = environment.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(environment.getPackageName(), 0);
            // Unlike versionCode(), a failed lookup returns null here, and SGHttpRequest puts that
            // value into its X-App-Version header.
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

}
