/*
 * Holds the analytics event parameter types; EventRole has no fields of its own.
 */
package com.welrevio.core.classs;

/**
 * 统计上报
 */
public class Statist {

    /**
     * 事件参数；type 为空时按 value 的类型上报，否则按 "int" "long" "float" "double" 转换
     */
    public static class EventData {
        public String name;
        public Object value;
        public String type;

        /**
         * type stays null here, so the value is reported by its own type.
         */
        public EventData(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * 角色事件，原样交给统计模块
     */
    public static class EventRole {
    }
}
