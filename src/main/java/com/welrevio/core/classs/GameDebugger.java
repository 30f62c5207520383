/*
 * Carries debug panel pages from the game as JSON-shaped data and converts them. ConversionBlock
 * maps each Item through ConversionItem, which switches on type, reads value from its raw
 * JsonElement and wraps the game's closure in a Debugger listener.
 */
package com.welrevio.core.classs;

import com.welrevio.core.WELREVIO;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

/**
 * 游戏侧提供的调试面板页，经桥接从 JSON 得到，ConversionBlock 转成 Debugger.Block
 */
public class GameDebugger {

    public static class Block {
        public String name;
        public Item[] items;

        public Debugger.Block ConversionBlock() {
            // Null items give an empty block instead of failing.
            Debugger.Item[] list = new Debugger.Item[items == null ? 0 : items.length];
            for (int i = 0; i < list.length; i++) {
                list[i] = items[i].ConversionItem();
            }
            return new Debugger.Block(name, list);
        }
    }

    /**
     * type names a Debugger item kind: "Button", "Label", "Switch", "TextField" or "Menu". value is
     * a string, a boolean for Switch, or a string array for Menu; listener receives what the
     * Debugger item's listener receives.
     */
    public static class Item {
        public String type;
        public String name;
        public JsonElement value;
        public String hint;
        public int index;
        public WELREVIO.SGClosure1<Object> listener;

        Debugger.Item ConversionItem() {
            // One wrapper serves every kind: it passes the Debugger listener's value straight to
            // the game's closure and does nothing when no closure came.
            Debugger.Listener<Object> trigger = v -> {
                if (listener != null) {
                    listener.performClosure(v);
                }
            };
            // A missing or JSON null value counts as absent, so each kind falls back to false,
            // null or an empty array.
            boolean hasValue = value != null && !value.isJsonNull();
            // String.valueOf turns a null type into "null", which reaches default instead of
            // making the switch throw.
            switch (String.valueOf(type)) {
                case "Switch":
                    // Only Switch gets a null listener when no closure exists, which keeps it
                    // read-only; the other kinds always get the wrapper.
                    return Debugger.BuildSwitch(name).setValue(hasValue && value.getAsBoolean()).setListener(listener == null ? null : trigger::onListenerTrigger);
                case "TextField":
                    Debugger.TextField field = Debugger.BuildTextField(name).setValue(hasValue ? value.getAsString() : null).setListener(trigger::onListenerTrigger);
                    field.hint = hint;
                    return field;
                case "Menu":
                    JsonArray array = hasValue ? value.getAsJsonArray() : new JsonArray();
                    String[] values = new String[array.size()];
                    for (int i = 0; i < values.length; i++) {
                        // Each element must be a JSON primitive, or getAsString throws.
                        values[i] = array.get(i).getAsString();
                    }
                    Debugger.Menu menu = Debugger.BuildMenu(name).setValue(values).setListener(trigger::onListenerTrigger);
                    menu.index = index;
                    return menu;
                case "Label":
                    return Debugger.BuildLabel(name).setValue(hasValue ? value.getAsString() : null);
                default:
                    // Any other type becomes a button: Button itself, an unknown name such as
                    // "Slider", or a missing type.
                    return Debugger.BuildButton(name).setValue(hasValue ? value.getAsString() : null).setListener(trigger::onListenerTrigger);
            }
        }
    }
}
