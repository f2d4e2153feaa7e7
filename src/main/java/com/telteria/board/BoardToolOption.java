/*
 * Holds the color, size and angle that HostScop.setTool writes into a page tool option. Size
 * becomes strokeWidth, width or fontSize depending on the tool.
 */
package com.telteria.board;

import android.support.annotation.ColorInt;

/**
 * @ desc 画笔工具设置，颜色 大小	角度等
 */
public class BoardToolOption {
    /**
     * ARGB int that BoardUtil.getRgbaValue turns into an rgba string; it defaults to 0, as size
     * does.
     */
    @ColorInt
    int color;
    float size;
    float angle = 0;

    public BoardToolOption() {
    }

    public BoardToolOption(int color, float size, float angle) {
        this.color = color;
        this.size = size;
        this.angle = angle;
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }
}
