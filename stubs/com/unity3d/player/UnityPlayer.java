// Stands in for the Unity engine's com.unity3d.player.UnityPlayer (Unity's own jar is not served): the player view,
// currentActivity and UnitySendMessage (printed as one line), and the game's side: play() reads a script whose lines
// are static Java calls as Unity's AndroidJavaClass.CallStatic makes them, runs each and prints what came back.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.welrevio.core.tools.SGPromise;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /**
     * Unlike Unity's UnityPlayer, this constructor starts no engine and adds no rendering view, so
     * the player stays an empty black frame that only records the activity.
     */
    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        setBackgroundColor(Color.BLACK);
    }

    /**
     * In Unity the message goes to the named method of the named GameObject in the running scene;
     * here nothing receives it.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("  UnitySendMessage " + gameObject + "." + method + " " + message);
    }

    /**
     * Plays a script, one call a line: "CLASS METHOD [JSON arguments]" (a JSON array or object given for a String
     * parameter is passed as its text), "screen FILE.png", "click TEXT" (clicks the top window's shown view, or link in
     * a shown text, with that text), "back" (presses back in the top window) or a line of the device's part that the
     * host plays (device: its first word, and what the rest of the line does); '#' starts a comment line. Each line
     * runs on the calling (main) thread, then settle runs until the work it started has settled. A promise still
     * pending then is printed again once it settles.
     */
    public static void play(List<String> script, Runnable settle, Map<String, Consumer<String>> device) {
        for (String line : script) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.split("\\s+", 3);
            try {
                if (parts[0].equals("screen")) {
                    screen(parts[1]);
                } else if (parts[0].equals("click")) {
                    if (!click(top(), line.substring(5).trim())) {
                        throw new IllegalArgumentException("no shown view reads \"" + line.substring(5).trim() + "\"");
                    }
                } else if (parts[0].equals("back")) {
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else if (device.containsKey(parts[0])) {
                    device.get(parts[0]).accept(line.substring(parts[0].length()).trim());
                } else {
                    Object result = callStatic(parts[0], parts[1], parts.length > 2 ? parts[2] : "[]");
                    if (result instanceof SGPromise) { // printed once settled: its state, then its value (JSON) or error
                        settle.run();
                        SGPromise<?> promise = (SGPromise<?>) result;
                        if (promise.getState() == SGPromise.State.Pending) {
                            promise.whenComplete((value, error) -> System.out.println("< " + describe(promise)));
                        }
                        result = describe(promise);
                    }
                    System.out.println("< " + result);
                }
            } catch (Throwable e) {
                while (e instanceof InvocationTargetException && e.getCause() != null) {
                    e = e.getCause();
                }
                System.out.println("! " + e);
            }
            settle.run();
        }
    }

    private static String describe(SGPromise<?> promise) {
        return "SGPromise " + promise.getState() + " " + (promise.getException() != null
                ? promise.getException() : new Gson().toJson(promise.getResult()));
    }

    private static Object callStatic(String className, String name, String json) throws Throwable {
        JsonArray args = JsonParser.parseString(json).getAsJsonArray();
        // Unity's CallStatic chooses the method by a JNI signature built from the C# argument
        // types; here the first public static method with the right name and argument count wins,
        // and each argument is converted from JSON with Gson.
        for (Method method : Class.forName(className).getMethods()) {
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())
                    || method.getParameterCount() != args.size()) {
                continue;
            }
            Type[] types = method.getGenericParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                JsonElement arg = args.get(i);
                boolean text = types[i] == String.class && !arg.isJsonPrimitive() && !arg.isJsonNull();
                values[i] = text ? arg.toString() : new Gson().fromJson(arg, types[i]);
            }
            return method.invoke(null, values);
        }
        throw new NoSuchMethodException(className + "." + name + " with " + args.size() + " arguments");
    }

    /** The top window's root view (the window added last). */
    private static View top() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        return windows.getRootView(names[names.length - 1]);
    }

    /**
     * Clicks the first shown view under view (itself included) whose text, or a link in whose text, is text; false if
     * there is none.
     */
    private static boolean click(View view, String text) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            View target = view; // a tap goes to the nearest clickable view under the finger
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            target.performClick();
            return true;
        }
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) { // a link in the text, as a tap on it
            Spanned spanned = (Spanned) ((TextView) view).getText();
            for (ClickableSpan link : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                if (spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString().equals(text)) {
                    link.onClick(view);
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Prints the top window's views (class, id, text, a web view's URL) and draws it into a PNG file. */
    private static void screen(String file) throws IOException {
        View root = top();
        print(root, "  ");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(file).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("  saved " + out);
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != NO_ID && view.getId() >>> 24 == 0) { // generated at run time: no resource name
            line += " #0x" + Integer.toHexString(view.getId());
        } else if (view.getId() != NO_ID) {
            try {
                line += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                line += " #0x" + Integer.toHexString(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof WebView) {
            line += " " + ((WebView) view).getUrl();
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
