/*
 * Builds a named game event that carries typed properties, each stored as a key, a type tag from
 * the TYPE_ constants and a string value. The typed add methods turn their value into text with
 * String.valueOf and pass it to addProperty, which returns this so calls can be chained. progress
 * builds the progressUpdate event with a single long currentProgress property.
 */
package com.welrevio.core.classs;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏事件
 */
public class GoogleGameEvent {

    /** 支持的属性类型 */
    public static final String TYPE_LONG = "long", TYPE_DOUBLE = "double", TYPE_STRING = "string", TYPE_BOOL = "bool", TYPE_DURATION = "duration";
    /** 触发进度更新所需的属性 */
    public static final String PROPERTY_CURRENT_PROGRESS = "currentProgress";
    /** 触发进度更新的事件 */
    public static final String EVENT_PROGRESS_UPDATE = "progressUpdate";
    /** 事件名 */
    public String eventName;
    /** 事件属性，未添加任何属性时为空 */
    public List<Property> properties;

    public GoogleGameEvent() {
    }

    public GoogleGameEvent(String eventName) {
        this.eventName = eventName;
    }

    /**
     * For example, progress(5) gives eventName progressUpdate with one property: key
     * currentProgress, type long, value 5.
     */
    public static GoogleGameEvent progress(long current) {
        return new GoogleGameEvent(EVENT_PROGRESS_UPDATE)
                .addLong(PROPERTY_CURRENT_PROGRESS, current);
    }

    public GoogleGameEvent addBool(String name, boolean value) {
        return addProperty(name, TYPE_BOOL, String.valueOf(value));
    }

    public GoogleGameEvent addDouble(String name, double value) {
        return addProperty(name, TYPE_DOUBLE, String.valueOf(value));
    }

    /**
     * The duration arrives as a double and is stored as its decimal text, so 1.5 becomes 1.5 under
     * type duration.
     */
    public GoogleGameEvent addDuration(String name, double value) {
        return addProperty(name, TYPE_DURATION, String.valueOf(value));
    }

    public GoogleGameEvent addLong(String name, long value) {
        return addProperty(name, TYPE_LONG, String.valueOf(value));
    }

    public GoogleGameEvent addProperty(String name, String type, String value) {

        // The list is created on the first add, so properties stays null on an event with no
        // properties. A repeated key is appended as a new entry and does not replace the earlier
        // one.
        if (properties == null) {
            properties = new ArrayList<>();
        }
        properties.add(new Property(name, type, value));
        return this;
    }

    public GoogleGameEvent addString(String name, String value) {
        // The string is stored as given with no conversion, so a null value stays null.
        return addProperty(name, TYPE_STRING, value);
    }

    /**
     * 事件属性
     */
    public static class Property {

        /** 属性名 */
        public String key;
        /** 值类型：long、double、string、bool 或 duration */
        public String type;
        /** 属性值 */
        public String value;

        public Property() {
        }

        public Property(String key, String type, String value) {
            this.key = key;
            this.type = type;
            this.value = value;
        }
    }
}
