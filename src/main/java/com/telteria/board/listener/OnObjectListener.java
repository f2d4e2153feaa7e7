/*
 * Receives each board object event as the object plus its style map.
 */
package com.telteria.board.listener;

import com.telteria.board.TelteriaBoardObject;

import java.util.HashMap;

/**
 * 画板对象事件的回调：事件的对象和它的 style 属性
 */
public interface OnObjectListener {
    void onComplete(TelteriaBoardObject object, HashMap<String, Object> style);
}
