package com.telteria.board;

/**
 * EMPTYRECT and EMPTYCICLE reuse the page's Rect and Circle tools.
 */
public enum ToolType {
    PEN,//画笔
    SINGLESYNCPEN,//单人画板
    RECT,//填充矩形
    EMPTYRECT,//空心矩形
    TRIANGLE,//三角形
    CRICLE,//填充圆
    EMPTYCICLE,//空心圆
    LINE,//画直线
    TEXT,//文本
    ARROW,
    DEFAULT
}
