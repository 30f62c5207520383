/*
 * Builds the debug panel's data model: named blocks of items, each with a shown value and a
 * listener. Item's self-referencing type parameter makes setValue and setListener return the
 * concrete subclass, so a row chains as BuildMenu(name).setValue(values).setListener(l). The Build
 * methods just call the constructors.
 */
package com.welrevio.core.classs;

/**
 * 调试面板的数据模型：每个 Block 是一页，由 SGDebuggerStackView 按 Item 的种类生成一行
 */
public class Debugger {

    /**
     * T matches the L parameter of the item that owns the listener.
     */
    public interface Listener<T> {
        void onListenerTrigger(T value);
    }

    public static class Block {
        public String name;
        public Item[] items;

        /**
         * items is the varargs array itself, stored without copying.
         */
        public Block(String name, Item... items) {
            this.name = name;
            this.items = items;
        }
    }

    /**
     * V is the shown value and L what the listener receives. The setters return the item's own
     * type, so a row can be built in one expression.
     */
    public static class Item<S extends Item<S, V, L>, V, L> {
        public String name;
        /**
         * V is Boolean for Switch, String[] for Menu and String otherwise.
         */
        public V value;
        public Listener<L> listener;

        public Item(String name) {
            this.name = name;
        }

        /**
         * The unchecked cast holds because every subclass here passes itself as S.
         */
        @SuppressWarnings("unchecked")
        public S setValue(V value) {
            this.value = value;
            return (S) this;
        }

        @SuppressWarnings("unchecked")
        public S setListener(Listener<L> listener) {
            this.listener = listener;
            return (S) this;
        }
    }

    /** 按钮，点击时 listener 收到 null */
    public static class Button extends Item<Button, String, String> {
        public Button(String name) {
            super(name);
        }
    }

    public static class Label extends Item<Label, String, String> {
        public Label(String name) {
            super(name);
        }
    }

    /** 开关，没有 listener 时只读 */
    public static class Switch extends Item<Switch, Boolean, Boolean> {
        public Switch(String name) {
            super(name);
            // Starts false rather than null, so unboxing the value never meets null.
            this.value = false;
        }
    }

    /** 输入框，listener 收到输入的文字 */
    public static class TextField extends Item<TextField, String, String> {
        public String hint;

        public TextField(String name) {
            super(name);
        }
    }

    /** 选择菜单，listener 收到所选下标 */
    public static class Menu extends Item<Menu, String[], Integer> {
        /**
         * A position in the value array; the default 0 selects the first entry.
         */
        public int index = 0;

        public Menu(String name) {
            super(name);
        }
    }

    public static Button BuildButton(String name) {
        return new Button(name);
    }

    public static Label BuildLabel(String name) {
        return new Label(name);
    }

    public static Switch BuildSwitch(String name) {
        return new Switch(name);
    }

    public static TextField BuildTextField(String name) {
        return new TextField(name);
    }

    public static Menu BuildMenu(String name) {
        return new Menu(name);
    }
}
