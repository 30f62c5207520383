// Stands in for the Unity engine's com.unity3d.player.UnityPlayer (Unity's own jar is not served): the player view,
// currentActivity and UnitySendMessage (printed as one line), and the game's side: play() reads a script whose lines
// are static Java calls as Unity's AndroidJavaClass.CallStatic makes them, runs each and prints what came back.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        setBackgroundColor(Color.BLACK);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("  UnitySendMessage " + gameObject + "." + method + " " + message);
    }

    /**
     * Plays a script, one call a line: "CLASS METHOD [JSON arguments]" (a JSON array or object given for a String
     * parameter is passed as its text), or "screen FILE.png"; '#' starts a comment line. Each line runs on the
     * calling (main) thread, then settle runs until the work it started has settled.
     */
    public static void play(List<String> script, Runnable settle) {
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
                } else {
                    Object result = callStatic(parts[0], parts[1], parts.length > 2 ? parts[2] : "[]");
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

    private static Object callStatic(String className, String name, String json) throws Throwable {
        JsonArray args = JsonParser.parseString(json).getAsJsonArray();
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

    /** Prints the top window's views (class, id, text) and draws it into a PNG file. */
    private static void screen(String file) throws IOException {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        View root = windows.getRootView(names[names.length - 1]);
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
        if (view.getId() != NO_ID) {
            try {
                line += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                line += " #0x" + Integer.toHexString(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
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
