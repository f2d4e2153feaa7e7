/*
 * Provides the public board widget: a FrameLayout that, once setup has run, holds one BoardWebView
 * filling it and forwards board calls to it. setup or createBoard must come first; the forwarding
 * methods run checkSetup, which throws a RuntimeException until then and again after destroy. Most
 * public operations are synchronized on the board and only queue work in BoardWebView, so they
 * return before the page acts. TelteriaBoardObject reaches the same view through the
 * package-private drawObject, requestProperties and updateObjectProperties.
 */
package com.telteria.board;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.telteria.board.listener.OnObjectListener;
import com.telteria.board.utils.BoardUtil;

import java.util.Map;

/**
 * 野狗画板自定义View
 * 支持画板大小自适应
 * 动态设置画板各种参数，例如设置画板坐标，画笔属性等
 */
public class TelteriaBoard extends FrameLayout {

    private int measuredHeight;
    private int measuredWidth;

    private Context context;
    /**
     * Package-visible view created by setup; it is null before setup and after destroy, which is
     * what checkSetup tests.
     */
    BoardWebView boardView;
    private BoardSession session;
    private FrameLayout.LayoutParams layoutParams;

    public TelteriaBoard(Context context) {
        this(context, null);
    }

    public TelteriaBoard(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TelteriaBoard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first to measure the children, then the board's own size is
        // replaced with the values from measureDimension.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = measureDimension((int) BoardOption.DEFAULT.getCanvasH(), heightMeasureSpec);
        measuredWidth = measureDimension((int) BoardOption.DEFAULT.getCanvasW(), widthMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.e("onSizeChanged: ",w + " " +h);
        // Before setup there are no params and no web view to size yet.
        if (layoutParams == null) return;
        // This is the same params object given to the web view in setup, so the web view's width
        // and height follow the board's new size.
        layoutParams.width = w;
        layoutParams.height = h;
    }

    /**
     * Returns the spec size for EXACTLY and dip2px of defaultSize otherwise; the spec size is
     * ignored in the other modes, so the result is not capped by the space offered.
     */
    public int measureDimension(int defaultSize, int measureSpec) {
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Example: a fixed size in dp arrives as EXACTLY and is used unchanged; wrap_content
        // arrives as AT_MOST or UNSPECIFIED and gets the default canvas size in pixels, even if
        // that is larger than the parent allows.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = BoardUtil.dip2px(defaultSize);
        }
        return result;


    }

    /**
     * 初始化自定义画板
     */
    public void setup(String appId, String path, String uid) {
        setup(appId, path, uid, BoardOption.DEFAULT);
    }


    /**
     * 初始化自定义画板
     */
    public void setup(String appId, String path, String uid, BoardOption boardOption) {

        // Calling setup again replaces the previous web view and session with new ones; listeners
        // registered on the old view's HostScop do not carry over.
        removeAllViews();
        session = new BoardSession(appId, path, uid);
        // MATCH_PARENT makes the web view fill the board; onSizeChanged later writes concrete
        // sizes into this same object.
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The BoardWebView constructor shows the loading dialog and starts loading the page right
        // away.
        boardView = new BoardWebView(context, this, boardOption);
        boardView.setLayoutParams(layoutParams);
        addView(boardView);

    }

    /**
     * 创建画板并设置基本参数
     * @param appId
     * @param path
     * @param uid
     */
    public static TelteriaBoard createBoard(String appId, String path, String uid) {
        return createBoard(appId, path, uid, BoardOption.DEFAULT);
    }

    public static TelteriaBoard createBoard(String appId, String path, String uid, BoardOption boardOption) {
        // Builds the board with the context from BoardUtil.getContext and sets it up; the caller
        // still has to add the returned view to a layout.
        TelteriaBoard board = new TelteriaBoard(BoardUtil.getContext());
        board.setup(appId, path, uid, boardOption);
        return board;
    }

    /**
     * 改变画板页数
     * @param pageIndex
     */
    synchronized public void changePage(int pageIndex) {
        checkSetup();
        boardView.changePage(pageIndex);
    }

    /**
     * 更新画板
     * @param boardOption
     */
    synchronized public void updateOption(BoardOption boardOption) {
        checkSetup();
        boardView.updateOption(boardOption);
    }

    /**
     * 获取画板当前页数
     */
    synchronized public int getCurrentPage() {
        checkSetup();
        return boardView.getCurrentPage();
    }

    /**
     * 清除画板
     */
    synchronized public void clearPage() {
        checkSetup();
        boardView.clearPage();
    }

    /**
     * 返回操作
     */
    synchronized public void redo() {
        checkSetup();
        boardView.redo();
    }

    /**
     * 撤销操作
     */
    synchronized public void undo() {
        checkSetup();
        boardView.undo();
    }

    synchronized public void addObject(TelteriaBoardObject obj) {
        checkSetup();
        boardView.addObject(obj);
    }

    /*
     * 根据id删除该对象
     * @param objectId 对象id
     */
    synchronized public void removeObject(String objectId) {
        checkSetup();
        boardView.removeObjectById(objectId);
    }

    /*
     * 移除boardobject对象
     * @param 移除的对象
     */
    synchronized public void removeObject(TelteriaBoardObject object) {
        // A null object is ignored without the setup check; otherwise the id overload runs, which
        // can take the same monitor again because Java locks are reentrant.
        if (object == null) {
            return;
        }
        removeObject(object.getObjectId());
    }

     /*
     * 对象添加时的监听
     * @param 监听
     */
    synchronized public void addObjectAddListener(OnObjectListener objectlistener) {
        // Listener methods register on the view's HostScop at once rather than through the queue.
        checkSetup();
        boardView.addAddedListener(objectlistener);
    }

    /*
     * 对象移除时的监听
     * @param 监听
     */
    synchronized public void addObjectRemovedListener(OnObjectListener objectlistener) {
        checkSetup();
        boardView.addRemovedListener(objectlistener);
    }

    /*
     * 对象改变时的监听
     * @param 监听
     */
    synchronized public void addObjectModifiedListener(OnObjectListener objectlistener) {
        checkSetup();
        boardView.addModifiedListener(objectlistener);
    }

    /*
     * 对象被选择时监听
     * @param 监听
     */
    synchronized public void addObjectSelectedListener(OnObjectListener objectlistener) {
        checkSetup();
        boardView.addSelectedListener(objectlistener);
    }

    /*
     * 对象取消选择时监听
     * @param 监听
     */
    synchronized public void addObjectDeSelectedListener(OnObjectListener objectlistener) {
        checkSetup();
        boardView.addDeSelectedListener(objectlistener);
    }

    /*
     * 移除所有的监听
     */
    synchronized public void removeAllListeners() {
        checkSetup();
        boardView.removeAllListeners();
    }

    /*
     * 移除某个对象的监听
     */
    synchronized public void removeObjectListener(OnObjectListener objectlistener) {
        checkSetup();
        boardView.removeObjectListener(objectlistener);

    }

    /*
     * 设置画笔的形状
     * @param 选择工具的类型
     * @param 选择工具的选项
     */
    synchronized public void setTool(ToolType toolType, BoardToolOption option) {
        checkSetup();
        boardView.setTool(toolType, option);
    }

    /*
     * 设置背景图片
     * @param 传入URL
     */
    synchronized public void setBackgroundImage(String url) {
        checkSetup();
        boardView.setBackgroundImage(url);
    }

    /*
     * 设置背景颜色
     * @param 颜色
     */
    synchronized public void setBackgroundColor(@ColorInt int color) {
        checkSetup();
        boardView.setBackgroundColor(color);
    }

    /*
     * 开启屏幕的缩放和滑动
     */
    synchronized public void startZoomAndScroll() {
        checkSetup();
        // Only flips the touch flag; the next touch event decides whether pinch handling runs.
        boardView.setZoomAndScroll(true);
    }

    /*
     * 关闭屏幕的缩放和滑动
     */
    synchronized public void stopZoomAndScroll() {
        checkSetup();
        boardView.setZoomAndScroll(false);
    }

    /*
     * 根据传入数值设置视角的缩放倍率
     * @param 缩放倍率
     */
    synchronized public void setCanvesScale(float scale) {
        // Below API 21 this only logs an error, because the web view needs zoomBy.
        checkSetup();
        boardView.setCanvasScale(scale);
    }

    /*
     * 设置视角的x轴偏移
     * @param 偏移范围
     */
    synchronized public void setCanvesXOffset(float offsetX) {
        // Offsets are scroll positions in whole pixels; fractions are truncated.
        checkSetup();
        boardView.setCanvasXOffset(offsetX);
    }

    /*
     * 设置视角的y轴偏移
     * @param 偏移范围
     */
    synchronized public void setCanvesYOffset(float offsetY) {
        checkSetup();
        boardView.setCanvasYOffset(offsetY);
    }

    BoardSession getSession() {
        return session;
    }


    /*
     * 动态添加对象，例如线，圆等
     */
    void drawObject(TelteriaBoardObject object){
        // Package-private entry used by the TelteriaBoardObject factories; unlike the public
        // operations these three methods are not synchronized, and they only queue work in
        // BoardWebView.
        checkSetup();
        boardView.createObject(object);
    }

    /*
     * 获取对象所有的属性
     */
    void requestProperties(TelteriaBoardObject object, TelteriaBoardObject.OnPropertiesListener callback) {
        checkSetup();
        boardView.requestProperties(object, callback);
    }

    /*
     * 设置对象的属性，例如大小，颜色等
     */
    void updateObjectProperties(TelteriaBoardObject object, Map<String, Object> updations) {
        checkSetup();
        boardView.updateProperties(object, updations);
    }

     /*
     * 判断是否设置画板
     */
    private void checkSetup() {
        // boardView is the only marker of setup; session and layoutParams are not checked.
        if (boardView == null) {
            throw new RuntimeException("please setup boardview first.");
        }

    }

     /*
     * 销毁画板
     */
    public void destroy() {
        // Runs the setup check, so a second destroy throws.
        checkSetup();
        boardView.destroy();
        // The worker thread would otherwise stay alive, holding the destroyed view.
        boardView.executor.shutdownNow();
        // With the field cleared, every later forwarding call fails in checkSetup until setup runs
        // again.
        boardView = null;

    }

    public void onPause() {
        checkSetup();
        // Forwards the host's pause and resume to the WebView; both need setup first.
        boardView.onPause();
    }

    public void onResume() {
        checkSetup();
        boardView.onResume();
    }

    /**
     * Immutable holder of the three setup strings; each setup call creates a new one.
     */
    static class BoardSession {
        private final String appId;
        private final String path;
        private final String uid;

        public String getAppId() {
            return appId;
        }

        public String getPath() {
            return path;
        }

        public String getUid() {
            return uid;
        }

        public BoardSession(String appId, String path, String uid) {
            this.appId = appId;
            this.path = path;
            this.uid = uid;

        }
    }

}
