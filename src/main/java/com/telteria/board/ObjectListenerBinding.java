/*
 * Pairs an object listener with the one event kind it was registered for; both are set at
 * construction and only read afterwards.
 */
package com.telteria.board;

import com.telteria.board.listener.OnObjectListener;

public class ObjectListenerBinding {

    private OnObjectListener listener;
    private ObjectEventType eventType;


    enum ObjectEventType {
        OBJECTADD,
        OBJECTREMOVE,
        OBJECTMODIFY,
        OBJECTSELECT,
        OBJECTDESELECT;

        public static ObjectEventType[] copyValues() {
            return values().clone();
        }
        /**
         * Enum.valueOf needs an exact constant name such as OBJECTADD and throws on any other
         * string or on null.
         */
        public static ObjectEventType parse(String value){
            return Enum.valueOf(ObjectEventType.class, value);
        }

    }

    /*
     * 绑定监听与event类型
     */
    public ObjectListenerBinding(OnObjectListener listener, ObjectEventType eventType) {
            this.listener= listener;
            this.eventType = eventType;
    }


    public OnObjectListener getListener() {
        return listener;
    }

    public ObjectEventType getEventType() {
        return eventType;
    }
}
