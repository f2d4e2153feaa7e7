/*
 * Represents one shape, line, text or image on a board and keeps a local copy of its properties.
 * Each static factory builds the object with its board and type and at once asks the board to draw
 * it, which queues creation on the page. Setters write the local field first and then send a
 * one-entry property map through the board, so getters return the last value set here, not one
 * read back from the page; getAllProperties instead asks the page and answers through a callback.
 */
package com.telteria.board;

import android.graphics.Color;
import android.support.annotation.ColorInt;

import com.telteria.board.utils.BoardUtil;
import com.telteria.board.utils.ChainableMap;
import com.telteria.board.utils.Point;
import com.telteria.board.utils.TimeOrderedIdGenerator;

import java.util.Map;

/**
 * 画板中的每一个Object(线，点，文字等)为一个WilddogBoardObject对象
 * Object的各类型操作，例如缩放等均会触发监听事件
 */
public class TelteriaBoardObject {

    /**
     * The id is made from the current time when the object is constructed, before it is drawn, and
     * removal by id uses it.
     */
    String objectId = TimeOrderedIdGenerator.nextId(System.currentTimeMillis());
    /**
     * Local defaults: black, size 0, no rotation, 100 by 100, at top 0 and left 10.
     */
    @ColorInt
    int color = Color.BLACK;
    float size;
    float angle = 0;
    float width = 100;
    float height = 100;
    float top = 0;
    float left = 10;
    String data;
    BoardObjectType type;

    /*
     * 该对象所处的画板
     */
    private TelteriaBoard board;

    /**
     * In this class only createLine sets it, to the from and to points, before the object is
     * drawn.
     */
    private Point[] points;

    /*
     * 该对象激活的回掉函数
     */
    public interface OnPropertiesListener {
        void onPropertiesComplete(Map<String, Object> properties);
    }

    /*
     * 画板中对象的类型
     */
    public enum BoardObjectType {
        OBJECTTEXT,
        OBJECTRECT,
        OBJECTTRIANGLE,
        OBJECTCRICLE,
        OBJECTIMAGE,
        OBJECTLINE
    }

    /**
     * 设置对象类型
     * @param type
     */
    void setType(BoardObjectType type) {
        this.type = type;
    }

    /**
     * 设置对象位置坐标
     * @param points
     */
    void setPoints(Point[] points) {
        this.points = points;
    }

    /**
     * 设置所处的画板
     * @param board
     */
    void setBoard(TelteriaBoard board) {
        this.board = board;
    }

    /*
     * 创建指定画板和类型的对象
     * @param 画板，对象类型
     */
    private TelteriaBoardObject(TelteriaBoard board, BoardObjectType type) {
        this.board = board;
        this.type = type;

    }

    /**
     * Leaves board null; setBoard must run before any setter or property call, since each one goes
     * through the board.
     */
    TelteriaBoardObject() {

    }

    /*
     * 创建对象
     * @param 画板
     */
    public static TelteriaBoardObject createTriangle(TelteriaBoard board) {
        TelteriaBoardObject triangle = new TelteriaBoardObject(board, BoardObjectType.OBJECTTRIANGLE);
        triangle.addToBoard();
        return triangle;
    }

    public static TelteriaBoardObject createLine(TelteriaBoard board, Point from, Point to) {
        TelteriaBoardObject line = new TelteriaBoardObject(board, BoardObjectType.OBJECTLINE);
        // The points are set before addToBoard so they are already on the object when createObject
        // is queued.
        line.setPoints(new Point[]{from, to});
        line.addToBoard();
        return line;
    }

    private void addToBoard() {
        // Requires a board; drawObject runs the board's setup check and queues createObject.
        board.drawObject(this);
    }

    /*
     * 动态创建对象
     * @param 对象所处的wilddogboard画板
     */
    public static TelteriaBoardObject creatCircle(TelteriaBoard board) {
        TelteriaBoardObject circle = new TelteriaBoardObject(board, BoardObjectType.OBJECTCRICLE);
        circle.addToBoard();
        return circle;
    }

    public static TelteriaBoardObject creatRect(TelteriaBoard board) {
        TelteriaBoardObject rect = new TelteriaBoardObject(board, BoardObjectType.OBJECTRECT);
        rect.addToBoard();
        return rect;
    }

    public static TelteriaBoardObject creatText(TelteriaBoard board, String text) {
        TelteriaBoardObject object = new TelteriaBoardObject(board, BoardObjectType.OBJECTTEXT);
        // The text is stored in data before drawing so creation carries it; creatImage does the
        // same with its URL.
        object.data = text;
        object.addToBoard();
        return object;
    }

    public static TelteriaBoardObject creatImage(TelteriaBoard board, String url) {
        TelteriaBoardObject image = new TelteriaBoardObject(board, BoardObjectType.OBJECTIMAGE);
        image.data = url;
        image.addToBoard();
        return image;
    }

    /*
     * 获取该对象所有的属性
     */
    public void getAllProperties(OnPropertiesListener callback) {
        // Returns at once; the map arrives later through the callback, once the queued request
        // reaches the page.
        board.requestProperties(this, callback);
    }

    /*
     * 更新该对象的属性
     */
    public void updateProperties(Map<String, Object> updations) {
        board.updateObjectProperties(this, updations);
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    /*
     * 设置该对象的颜色
     * @param 颜色属性
     */
    public void setColor(@ColorInt int color) {
        this.color = color;
        // Lines are colored by stroke and every other type by fill; the color int is sent in the
        // RGBA form that BoardUtil produces.
        if (type == BoardObjectType.OBJECTLINE) {
            board.updateObjectProperties(this, new ChainableMap().with("stroke", BoardUtil.getRgbaValue(color)));
        } else {
            board.updateObjectProperties(this, new ChainableMap().with("fill", BoardUtil.getRgbaValue(color)));
        }
    }

    public float getSize() {
        return size;
    }

    /*
     * 设置对象的大小，根据对象的格式对大小进行修改
     */
    public void setSize(float size) {
        this.size = size;
        // Only text (fontSize) and lines (strokeWidth) send a size; for other types the value is
        // only stored locally.
        if (type == BoardObjectType.OBJECTTEXT) {
            board.updateObjectProperties(this, new ChainableMap().with("fontSize", size));
        } else if (type == BoardObjectType.OBJECTLINE) {
            board.updateObjectProperties(this, new ChainableMap().with("strokeWidth", size));
        }
    }

    public float getAngle() {
        return angle;
    }

    /*
     * 设置对象的角度
     */
    public void setAngle(float angle) {
        this.angle = angle;
        board.updateObjectProperties(this, new ChainableMap().with("angle", angle));

    }

    /**
     * 获取对象类型
     */
    public BoardObjectType getType() {
        return type;
    }

    /**
     * 获取对象id
     */
    public String getObjectId() {
        return objectId;
    }

    /**
     * 获取对象宽度
     */
    public float getWidth() {
        return width;
    }

    /*
     * 设置对象的宽度
     * @param 需要设置宽度的大小
     */
    public void setWidth(float width) {
        this.width = width;
        // Width, height, top and left each send the matching property name with the raw float
        // value.
        board.updateObjectProperties(this, new ChainableMap().with("width", width));
    }

    /*
     * 获取对象的高度
     */
    public float getHeight() {
        return height;
    }

    /*
     * 设置对象的高度
     * @param 需要设置的高度
     */
    public void setHeight(float height) {
        this.height = height;
        board.updateObjectProperties(this, new ChainableMap().with("height", height));
    }

    /*
     * 获取对象的顶部位置
     */
    public float getTop() {
        return top;
    }

    /*
     * 设置位置
     * @param 需要设置的新的位置
     */
    public void setTop(float top) {
        this.top = top;
        board.updateObjectProperties(this, new ChainableMap().with("top", top));
    }

    /*
     * 获取对象的左边坐标
     */
    public float getLeft() {
        return left;
    }

    /*
     * 设置对象左边的新坐标位置
     */
    public void setLeft(float left) {
        this.left = left;
        board.updateObjectProperties(this, new ChainableMap().with("left", left));
    }

    /*
     * 获取对象相关的数据参数
     */
    public String getData() {
        return data;
    }

    /*
     * 设置对象相关的数据参数
     */
    public void setData(String data) {
        this.data = data;
        // Text objects send the value as text and images as src; other types only store it
        // locally.
        if (type == BoardObjectType.OBJECTTEXT) {
            board.updateObjectProperties(this, new ChainableMap().with("text", data));
        } else if (type == BoardObjectType.OBJECTIMAGE) {
            board.updateObjectProperties(this, new ChainableMap().with("src", data));
        }
    }

    /*
     * 获取对象对应的位置
     */
    Point[] getPoints() {
        // Returns the stored array itself, so changes made to it are not sent to the page.
        return points;
    }
}
