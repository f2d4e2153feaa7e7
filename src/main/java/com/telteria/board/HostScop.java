/*
 * Connects native code to the whiteboard page shown in a BoardWebView. Outgoing calls assemble
 * JavaScript text and run it through evaluateJavascript, while methods marked @JSBridgeMethod
 * receive the page's object and ready events. initBoard stores the board and option, starts the
 * page board with initWildBoard and registers handlers that call back into the HostApp bridge
 * methods. Page objects are reached by id through the page-global hmap, which createObject and the
 * page's objectAdded handler fill. Incoming payloads pass through parseObject and a Gson map of
 * their style, then go to listener bindings of the matching event type, and every
 * evaluateJavascript callback releases one semaphore permit.
 */
package com.telteria.board;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.telteria.board.bridge.JSBridgeMethod;
import com.telteria.board.listener.OnObjectListener;
import com.telteria.board.utils.BoardLog;
import com.telteria.board.utils.BoardUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class HostScop {
    private static final String TAG = "HostScop";
    /**
     * The page runs in this view; every outgoing script goes through it, and boardInited dismisses
     * its progress.
     */
    private BoardWebView boardView;
    /**
     * Null until initBoard; parseObject attaches it to each object it builds.
     */
    private TelteriaBoard board;
    private BoardOption option;
    /**
     * Changed only by changePage and starts at 0, so it holds the last page requested, not one
     * read from the page.
     */
    private int pageIndex;
    /**
     * Each binding pairs one listener with one event type; addListener refuses a second binding
     * for the same listener instance.
     */
    HashSet<ObjectListenerBinding> listeners = new HashSet<>();
    /**
     * Shared with whoever passed it to create; the callbacks of evaluate, getProperties and
     * removeObject each release one permit once the page has run the script.
     */
    Semaphore jsCallbackSemaphore;
    /**
     * 统计removed OBJ的ID
     */
    Map<String, String> removedObjectIds = new HashMap<>();

    /**
     * Private; instances come only from create.
     */
    private HostScop(BoardWebView boardView, Semaphore jsCallbackSemaphore) {
        this.boardView = boardView;
        this.jsCallbackSemaphore = jsCallbackSemaphore;
    }

    /**
     * 白板已经就绪
     * @param view
     * @param eventName
     */
    @JSBridgeMethod
    public void boardInited(WebView view, String eventName) {
        // The page calls this when wdBoard fires 'boardInited'. The handler in initBoard passes
        // the literal 'boardInited' as eventName.
        if(BoardLog.getInstance().logsDebug()){
            BoardLog.getInstance().debugger("boardInited: " + eventName);
        }
        //关闭进度
        boardView.dismissProgress();
    }

    /**
     * web（js）端添加一个 OBJ
     * @param view
     * @param json
     */
    @JSBridgeMethod
    public void objectAdded(WebView view, JSONObject json) {
        // The payload is the page object's toJSON() output. It is converted twice: into a
        // TelteriaBoardObject, and its "style" into a map.
        if(BoardLog.getInstance().logsDebug()){
            BoardLog.getInstance().debugger("add: " + json);
        }

        // Builds the typed object from the same payload whose style is mapped below, so listeners
        // get both views of one event.
        TelteriaBoardObject boardObject = parseObject(json);

        JSONObject paramsJson = json.optJSONObject("style");
        Gson gson = new Gson();
        // With a raw HashMap target, Gson gives strings as String, numbers as Double, and nested
        // objects and arrays as maps and lists.
        HashMap<String,Object> paramsMap = gson.fromJson(paramsJson.toString(),HashMap.class);

        //回调接口
        for(ObjectListenerBinding listener : listeners){
            // Only bindings registered for OBJECTADD are told; bindings live in a HashSet, so
            // listeners run in no fixed order.
            if(listener.getEventType() == ObjectListenerBinding.ObjectEventType.OBJECTADD){
                if(listener.getListener() != null){
                    listener.getListener().onComplete(boardObject,paramsMap);
                }
            }

        }
    }

    /**
     * web（js）端移除一个 OBJ
     * @param view
     * @param json
     */
    @JSBridgeMethod
    public void objectRemoved(WebView view, JSONObject json) {
        // Reached from the page's objectRemoved handler with the removed object's toJSON();
        // conversion matches objectAdded.
        if(BoardLog.getInstance().logsDebug()){
            BoardLog.getInstance().debugger("remove: " + json);
        }

        TelteriaBoardObject boardObject = parseObject(json);

        JSONObject paramsJson = json.optJSONObject("style");
        Gson gson = new Gson();
        HashMap<String,Object> paramsMap = gson.fromJson(paramsJson.toString(),HashMap.class);

        //回调接口
        for(ObjectListenerBinding listener : listeners){
            // Only OBJECTREMOVE bindings receive the removed object.
            if(listener.getEventType() == ObjectListenerBinding.ObjectEventType.OBJECTREMOVE){
                if(listener.getListener() != null){
                    listener.getListener().onComplete(boardObject,paramsMap);
                }
            }

        }
    }

    /**
     * web（js）端修改一个 OBJ
     * @param view
     * @param json
     */
    @JSBridgeMethod
    public void objectModified(WebView view, JSONObject json) {
        // Reached from the page's objectModified handler; the payload carries the object's state
        // after the change.
        if(BoardLog.getInstance().logsDebug()){
            BoardLog.getInstance().debugger("modify: " + json);
        }

        TelteriaBoardObject boardObject = parseObject(json);

        JSONObject paramsJson = json.optJSONObject("style");
        Gson gson = new Gson();
        HashMap<String,Object> paramsMap = gson.fromJson(paramsJson.toString(),HashMap.class);
        //回调接口
        for(ObjectListenerBinding listener : listeners){
            // Only OBJECTMODIFY bindings are told.
            if(listener.getEventType() == ObjectListenerBinding.ObjectEventType.OBJECTMODIFY){
                if(listener.getListener() != null){
                    listener.getListener().onComplete(boardObject,paramsMap);
                }
            }

        }
    }

    /**
     * web（js）端选中一个 OBJ
     * @param view
     * @param json
     */
    @JSBridgeMethod
    public void objectSelected(WebView view, JSONObject json) {
        // Reached from the page's objectSelected handler with the selected object's toJSON().
        if(BoardLog.getInstance().logsDebug()){
            BoardLog.getInstance().debugger("select: " + json);
        }

        TelteriaBoardObject boardObject = parseObject(json);

        JSONObject paramsJson = json.optJSONObject("style");
        Gson gson = new Gson();
        HashMap<String,Object> paramsMap = gson.fromJson(paramsJson.toString(),HashMap.class);

        //回调接口
        for(ObjectListenerBinding listener : listeners){
            // Only OBJECTSELECT bindings are told.
            if(listener.getEventType() == ObjectListenerBinding.ObjectEventType.OBJECTSELECT){
                if(listener.getListener() != null){
                    listener.getListener().onComplete(boardObject,paramsMap);
                }
            }

        }
    }

    /**
     * web（js）端取消选中一个 OBJ
     * @param view
     * @param json
     */
    @JSBridgeMethod
    public void objectDeSelected(WebView view, JSONObject json) {

        // The page event is named objectDeselected, and initBoard's handler forwards it to this
        // method.
        if(BoardLog.getInstance().logsDebug()){
            BoardLog.getInstance().debugger("deSelect: " + json);
        }

        TelteriaBoardObject boardObject = parseObject(json);

        JSONObject paramsJson = json.optJSONObject("style");
        Gson gson = new Gson();
        HashMap<String,Object> paramsMap = gson.fromJson(paramsJson.toString(),HashMap.class);
        //侦听器接口回调
        for(ObjectListenerBinding listener : listeners){
            // Only OBJECTDESELECT bindings are told.
            if(listener.getEventType() == ObjectListenerBinding.ObjectEventType.OBJECTDESELECT){
                if(listener.getListener() != null){
                    listener.getListener().onComplete(boardObject,paramsMap);
                }
            }

        }
    }

    /**
     * 初始化白板，将画部分功能的参数交给页面处理
     */

    void initBoard(TelteriaBoard board, BoardOption mOption){
        // Stored before any script runs, because page events routed to parseObject read board.
        this.board = board;
        this.option = mOption;
        // Calls initWildBoard(appId, path, uid, {width, height, write}) with both sizes passed
        // through dip2px; write is true only for READWRITE, so a READONLY option yields
        // write:false. Unlike the later scripts, these go through loadUrl, so no semaphore permit
        // is released for them.
        boardView.loadUrl("javascript:initWildBoard('"+board.getSession().getAppId()+"','"+board.getSession().getPath()
                +"','"+board.getSession().getUid()+"',"
                + "{width:"+BoardUtil.dip2px(mOption.getCanvasW())+",height:"+BoardUtil.dip2px(mOption.getCanvasH())+",write:"
                + (mOption.getMode() == BoardOption.WildBoardAuthorityMode.READWRITE)+"})");
        // hmap is a page-global map from object id to page object. createObject also stores into
        // it, and addObjectToCanvas, getProperties and updateOptions look objects up there by id.
        boardView.loadUrl("javaScript:var hmap={}; ");
        // Registered after the initWildBoard call; besides forwarding, this handler records each
        // added object in hmap under its id so later id lookups find objects the page created
        // itself.
        boardView.loadUrl("javaScript:wdBoard.on('objectAdded',function(object){ HostApp.objectAdded(object.toJSON());hmap[object.id()]=object;});");
        boardView.loadUrl("javaScript:wdBoard.on('objectRemoved',function(object){ HostApp.objectRemoved(object.toJSON());}); ");
        boardView.loadUrl("javaScript:wdBoard.on('objectModified',function(object){ HostApp.objectModified(object.toJSON());}); ");
        boardView.loadUrl("javaScript:wdBoard.on('objectSelected',function(object){ HostApp.objectSelected(object.toJSON());}); ");
        boardView.loadUrl("javaScript:wdBoard.on('objectDeselected',function(object){ HostApp.objectDeSelected(object.toJSON());}); ");
        // Passes the fixed string 'boardInited' rather than the event argument.
        boardView.loadUrl("javaScript:wdBoard.on('boardInited',function(object){ HostApp.boardInited('boardInited');}); ");

    }

    /**
     * @param boardView
     * @return
     */
    static HostScop create(BoardWebView boardView, Semaphore jsCallbackSemaphore) {
        // The returned instance has no board or option until initBoard runs.
        return new HostScop(boardView, jsCallbackSemaphore);

    }

    /**
     * 设置白板属性
     * @param mOption
     */
    void setBoardOption(final BoardOption mOption) {
        if(BoardLog.getInstance().logsDebug()){
            BoardLog.getInstance().debugger("wdBoard.setOption({width:"+BoardUtil.dip2px(mOption.getCanvasW())+",height:"+
                    BoardUtil.dip2px(mOption.getCanvasH())+",write:"
                    + (mOption.getMode() == BoardOption.WildBoardAuthorityMode.READWRITE)+"})");
        }
        // Sends the same {width, height, write} literal that initBoard gives initWildBoard, with
        // sizes through dip2px; the option field is not updated here.
        evaluate("wdBoard.setOption({width:"+ BoardUtil.dip2px(mOption.getCanvasW()) +",height:"+
                BoardUtil.dip2px(mOption.getCanvasH())+",write:"
                + (mOption.getMode() == BoardOption.WildBoardAuthorityMode.READWRITE)+"})");
    }

    /**
     * 画布显示指定的object对象
     根据objectId，将web（js）端某object对象展现在画布
     上，适用于参数使用jsObject，通过addToCavas()方法，
     显示在画布上的场景。
     * @param object
     */
    void addObjectToCanvas(TelteriaBoardObject object) {
        // The id must already be a key in hmap, put there by createObject or by the page's
        // objectAdded handler.
        String pageObject = "hmap['" + object.getObjectId() + "']";
        if(BoardLog.getInstance().logsDebug()){
            BoardLog.getInstance().debugger(pageObject + ".addToCanvas();");
        }
        // Goes through evaluate, so completion only releases a permit; no result comes back.
        evaluate(pageObject + ".addToCanvas();");
    }

    /**
     * 重做
     */
    void redo() {
        // The page keeps the history; only the permit release reacts to completion.
        evaluate("wdBoard.redo()");
    }

    /**
     * 撤销
     */
    void undo() {
        // Same pattern as redo.
        evaluate("wdBoard.undo()");
    }

    /**
     * 选择工具，并设置参数
     * @ paras    type	string	要启用的工具
     * options	object	工具参数
     * @param toolType
     * @param option
     */
    void setTool(ToolType toolType, BoardToolOption option) {
        // Each case assigns a page-global option object and then calls wdBoard.setTool with it.
        // For example, PEN with angle 0 and size 4 gives
        // option={stroke:'<rgba>',angle:0.0,strokeWidth:4.0};wdBoard.setTool('Pen',option);
        // because floats are appended with a decimal part.
        StringBuilder builder = new StringBuilder();
        // Size lands under a key that depends on the tool: strokeWidth for PEN, SINGLESYNCPEN,
        // LINE, ARROW and the hollow shapes; width for RECT, CRICLE, TRIANGLE and DEFAULT;
        // fontSize for TEXT.
        switch (toolType){
            case PEN://画笔

                builder.append("option={stroke:'").append(BoardUtil.getRgbaValue(option.getColor())).append("'");
                builder.append(",angle:").append(option.getAngle());
                builder.append(",strokeWidth:").append(option.getSize());
                builder.append("}").append(";");
                builder.append("wdBoard.setTool('Pen',option);");
                break;
            case SINGLESYNCPEN://单人画板
                builder.append("option={stroke:'").append(BoardUtil.getRgbaValue(option.getColor())).append("'");
                builder.append(",angle:").append(option.getAngle());
                builder.append(",strokeWidth:").append(option.getSize());
                builder.append("}").append(";");
                builder.append("wdBoard.setTool('SingleSyncPen',option);");
                break;
            case RECT://矩形
                builder.append("option={fill:'").append(BoardUtil.getRgbaValue(option.getColor())).append("'");
                builder.append(",angle:").append(option.getAngle());
                builder.append(",width:").append(option.getSize());
                builder.append("}").append(";");
                builder.append("wdBoard.setTool('Rect',option);");
                break;
            case EMPTYRECT://空心矩形
                // Hollow rectangle reuses the page 'Rect' tool with a transparent fill, the color
                // as stroke and width 0.
                builder.append("option={fill:'rgba(0,0,0,0)'");
                builder.append(",stroke:'").append(BoardUtil.getRgbaValue(option.getColor())).append("'");
                builder.append(",strokeWidth:").append(option.getSize());
                builder.append(",angle:").append(option.getAngle());
                builder.append(",width:0");
                builder.append("}").append(";");
                builder.append("wdBoard.setTool('Rect',option);");
                break;
            case CRICLE://圆
                builder.append("option={fill:'").append(BoardUtil.getRgbaValue(option.getColor())).append("'");
                builder.append(",angle:").append(option.getAngle());
                builder.append(",width:").append(option.getSize());
                builder.append("}");
                builder.append(";");
                builder.append("wdBoard.setTool('Circle',option);");
                break;
            case EMPTYCICLE://空心圆
                // Hollow circle mirrors EMPTYRECT but with the page 'Circle' tool.
                builder.append("option={fill:'rgba(0,0,0,0)'");
                builder.append(",stroke:'").append(BoardUtil.getRgbaValue(option.getColor())).append("'");
                builder.append(",strokeWidth:").append(option.getSize());
                builder.append(",angle:").append(option.getAngle());
                builder.append(",width:0");
                builder.append("}").append(";");
                builder.append("wdBoard.setTool('Circle',option);");
                break;
            case TRIANGLE://三角形
                builder.append("option={fill:'").append(BoardUtil.getRgbaValue(option.getColor())).append("'");
                builder.append(",angle:").append(option.getAngle());
                builder.append(",width:").append(option.getSize());
                builder.append("}").append(";");
                builder.append("wdBoard.setTool('Triangle',option);");
                break;
            case LINE://画直线
                builder.append("option={stroke:'").append(BoardUtil.getRgbaValue(option.getColor())).append("'");
                builder.append(",angle:").append(option.getAngle());
                builder.append(",strokeWidth:").append(option.getSize());
                builder.append("}").append(";");
                builder.append("wdBoard.setTool('Line',option);");
                break;
            case TEXT://文本
                builder.append("option={fill:'").append(BoardUtil.getRgbaValue(option.getColor())).append("'");
                builder.append(",angle:").append(option.getAngle());
                builder.append(",fontSize:").append(option.getSize());
                builder.append("}").append(";");
                builder.append("wdBoard.setTool('IText',option);");
                break;
            case ARROW:
                // Arrow takes its fill from the color while its stroke is a fixed string.
                builder.append("option={fill:'").append(BoardUtil.getRgbaValue(option.getColor())).append("'");
                builder.append(",angle:").append(option.getAngle());
                builder.append(",strokeWidth:").append(option.getSize());
                builder.append(",stroke:'rgba(0,0,0,255.0f)'");
                builder.append("}").append(";");
                builder.append("wdBoard.setTool('Arrow',option);");
                break;
            case DEFAULT:
                builder.append("option={stroke:'").append(BoardUtil.getRgbaValue(option.getColor())).append("'");
                builder.append(",angle:").append(option.getAngle());
                builder.append(",width:").append(option.getSize());
                builder.append("}").append(";");
                builder.append("wdBoard.setTool('Default',option);");
                break;
        }
        if(BoardLog.getInstance().logsDebug()){
            BoardLog.getInstance().debugger(builder.toString());
        }

        // A tool type with no case here leaves the builder empty, and an empty script is still
        // evaluated.
        evaluate(builder.toString());
    }

    /**
     * 根据工具设置对象将某侧性传递进web（js）端，产生对象
     * @param object
     */
    void createObject(TelteriaBoardObject object) {

        // Every type shares this prefix of fill, angle, width, height, top, left and the quoted
        // id; each case closes the literal and stores the page result in hmap under the same id.
        StringBuilder builder = new StringBuilder();
        builder.append("option={fill:'").append(BoardUtil.getRgbaValue(object.getColor())).append("'");
        builder.append(",angle:").append(object.getAngle());
        builder.append(",width:").append(object.getWidth());
        builder.append(",height:").append(object.getHeight());

        builder.append(",top:").append(object.getTop());
        builder.append(",left:").append(object.getLeft());
        builder.append(",id:'");
        builder.append(object.getObjectId()).append("'");

        // Types with no case here never close the option literal.
        switch (object.getType()){
            case OBJECTCRICLE:
                builder.append("}");
                builder.append(";");
                builder.append("hmap['").append(object.getObjectId()).append("'] ").append(" = wdBoard.createCircle(option);");

                break;
            case OBJECTIMAGE:
                builder.append("}");
                builder.append(";");
                // the source is passed as an escaped JS string literal
                builder.append("hmap['").append(object.getObjectId()).append("'] ").append(" = wdBoard.createImage(").append(JSONObject.quote(object.getData())).append(",option);");

                break;
            case OBJECTLINE:

                // A line of size 0 gets stroke width 5.
                float lineWidth = object.getSize() == 0 ? 5:object.getSize();
                builder.append(",strokeWidth:").append(lineWidth);
                builder.append("}");
                builder.append(";");
                // Swaps the prefix key fill for stroke. Indexes 8 to 12 cover "fill" because
                // "option={" is eight characters; this holds only while the prefix starts exactly
                // that way.
                builder = builder.replace(8,12,"stroke");
                // Needs at least two points; only the first two, in their toString form, become
                // the line's end points.
                builder.append("hmap['").append(object.getObjectId()).append("'] ").append(" = wdBoard.createLine([").append(object.getPoints()[0].toString()).append(",").append(object.getPoints()[1].toString()).append("],option);");

                break;
            case OBJECTRECT:
                builder.append("}");
                builder.append(";");
                builder.append("hmap['").append(object.getObjectId()).append("'] ").append(" = wdBoard.createRect(option);");

                break;
            case OBJECTTEXT:
                // A text of size 0 gets font size 50.
                float fontSize = object.getSize() == 0 ? 50f:object.getSize();
                builder.append(",fontSize:").append(fontSize);
                builder.append("}");
                builder.append(";");
                // the text is passed as an escaped JS string literal
                builder.append("hmap['").append(object.getObjectId()).append("'] ").append(" = wdBoard.createText(").append(JSONObject.quote(object.getData())).append(",option);");
                break;
            case OBJECTTRIANGLE:
                builder.append("}");
                builder.append(";");
                builder.append("hmap['").append(object.getObjectId()).append("'] ").append(" = wdBoard.createTriangle(option);");
                break;
        }
        if(BoardLog.getInstance().logsDebug()){
            BoardLog.getInstance().debugger(builder.toString());
        }

        evaluate(builder.toString());
    }

    /**
     * 获取object.getProperties参数
     * @param object
     * @param onPropertiesListener
     */
    void getProperties(final TelteriaBoardObject object, final TelteriaBoardObject.OnPropertiesListener onPropertiesListener) {
        // Reads the object from hmap, so the id must have been stored there first.
        String script = "hmap['" + object.getObjectId()+"'].toJSON();";
        if(BoardLog.getInstance().logsDebug()){
            BoardLog.getInstance().debugger(script);
        }
        // The callback's value is the script result serialized as JSON text, here the object's
        // toJSON() output.
        boardView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // Released before parsing, so the permit is returned even when parsing throws.
                jsCallbackSemaphore.release();
                try {
                    JSONObject json = new JSONObject(value);
                    JSONObject paramsJson = json.optJSONObject("style");
                    Gson gson = new Gson();
                    // Same raw-map conversion as the event methods, so numbers arrive as Double.
                    HashMap<String,Object> paramsMap = gson.fromJson(paramsJson.toString(),HashMap.class);

                    // A null listener is allowed; the result is then dropped.
                    if(onPropertiesListener != null){
                        onPropertiesListener.onPropertiesComplete(paramsMap);
                    }

                } catch (JSONException e) {
                    // A value that is not JSON object text ends here and the listener is not
                    // called.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 清空白板->清空当前页的对象
     */
    void clearPage() {
        // Only the current page is cleared.
        evaluate("wdBoard.clearPage();");
    }

    /**
     * 设置白板颜色
     * @param color
     */
    void setBackgroundColor(int color) {
        // Color goes through getRgbaValue and sits inside single quotes.
        String script = "wdBoard.setBackgroundColor('" + BoardUtil.getRgbaValue(color) + "')";
        if(BoardLog.getInstance().logsDebug()){
            BoardLog.getInstance().debugger(script);
        }
        evaluate(script);
    }

    /**
     * boardView.setBackgroundImage(url)
     * 设置背景图片
     * @param src	string	图片地址
     */
    void setBackgroundImg(String src) {
        // JSONObject.quote wraps src in double quotes and escapes quotes and backslashes, so it
        // arrives as one JS string literal.
        String script = "wdBoard.setBackgroundImg(" + JSONObject.quote(src) + ");";
        if(BoardLog.getInstance().logsDebug()){
            BoardLog.getInstance().debugger(script);
        }
        evaluate(script);
    }

    /**
     * 侦听白板的选中/取消选中一个 object
     根据相应类型的 OnObjectListener，onComplete 方
     法传递相应的 OBJ 对象。

     * @param listener
     * @param type
     */
    private void addListener(final OnObjectListener listener, ObjectListenerBinding.ObjectEventType type) {
        // Compares instances, not event types, so one listener can hold only one binding; adding
        // it for a second event type throws.
        for (ObjectListenerBinding binding : listeners) {
            if (binding.getListener() == listener) {
                throw new IllegalArgumentException("Added the same listener twice !");
            }
        }
        // A null listener passes the check above, since stored bindings never hold null, and is
        // then ignored.
        if(listener != null){
            listeners.add(new ObjectListenerBinding(listener, type));
        }
    }

    /**
     * 执行JavaScript
     * @param script
     */
    private void evaluate(String script){

        // Every outgoing script except getProperties and removeObject goes through here; the
        // result value is dropped.
        boardView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // One permit per completed script; the log shows how many are now available.
                jsCallbackSemaphore.release();
                Log.i(TAG, "onReceiveValue: " + jsCallbackSemaphore.availablePermits() );
            }
        });
    }

    /**
     * 回调：将 web（js）端添加的 OBJ 对象的属性返回 android 端
     * @param listener
     */
    void addObjectAddListener(final OnObjectListener listener) {
        // Throws IllegalArgumentException if this listener instance is already bound, whatever its
        // event type.
        addListener(listener,ObjectListenerBinding.ObjectEventType.OBJECTADD);
    }

    /**
     * 回调：将 web（js）端删除的 OBJ 对象的属性返回 android 端
     * @param listener
     */
    void addObjectRemoveListener(final OnObjectListener listener) {
        addListener(listener,ObjectListenerBinding.ObjectEventType.OBJECTREMOVE);
    }

    /**
     * 回调：将 web（js）端被修改的 OBJ 对象的属性返回 android 端
     * @param listener
     */
    void addObjectModifyListener(final OnObjectListener listener) {
        addListener(listener,ObjectListenerBinding.ObjectEventType.OBJECTMODIFY);
    }

    /**
     * 回调：将 web（js）端被选中的 OBJ 对象的属性返回 android 端
     * @param listener
     */
    void addObjectSelectListener(final OnObjectListener listener) {
        addListener(listener,ObjectListenerBinding.ObjectEventType.OBJECTSELECT);
    }


    /**
     * 回调：将 web（js）端取消选中的 OBJ 对象的属性返回 android 端
     * @param listener
     */
    void addObjectDeselectListener(final OnObjectListener listener) {
        addListener(listener,ObjectListenerBinding.ObjectEventType.OBJECTDESELECT);
    }

    /**
     * 更新 object 参数
     * @param object
     * @param options
     */
    void updateOptions(TelteriaBoardObject object, Map<String,Object> options) {
        // Gson turns the map into a JSON object, which is also a valid JS object literal; a map
        // with key fill and value "red" gives hmap['id'].updateOptions({"fill":"red"}).
        String script = "hmap['" + object.getObjectId() + "'].updateOptions(" + new Gson().toJson(options) + ");";
        if(BoardLog.getInstance().logsDebug()){
            BoardLog.getInstance().debugger(script);
        }
        evaluate(script);
    }


    int getPageIndex() {
        return pageIndex;
    }

    void clearListeners() {
        // Drops every binding at once, so no later page event reaches any listener.
        listeners.clear();
    }

    void removeListener(OnObjectListener listener) {
        // Removes the first binding holding this instance; addListener allows only one per
        // instance.
        for(ObjectListenerBinding binding : listeners){
            if(binding.getListener() == listener){
                // Returning right after remove keeps the loop from touching the set's iterator
                // again after the change.
                listeners.remove(binding);
                return;
            }
        }

        // Also reached for null, since no binding stores a null listener.
        throw new IllegalArgumentException("Trying to remove listener that was removed or not added!");
    }

    /**
     * 将收到的可序列化的JSON对象转换为WilddogBoardObject
     * @param jsonObject
     */
    private TelteriaBoardObject parseObject(JSONObject jsonObject){
        // Stays null if the payload has no style object, because getJSONObject throws before the
        // object is created.
        TelteriaBoardObject object = null;
        try {
            // Strict lookup: a missing style object ends parsing here.
            JSONObject paramsJson = jsonObject.getJSONObject("style");
            object = new TelteriaBoardObject();
            object.setBoard(this.board);
            String colorarg = "";
            // Type names match case-insensitively; an unknown type skips every branch, leaving
            // type and size at their defaults and colorarg empty.
            String type = jsonObject.optString("type");
            // Freehand paths and straight lines both map to OBJECTLINE, with stroke as color and
            // strokeWidth as size.
            if(type.equalsIgnoreCase("path") || type.equalsIgnoreCase("line")){
                object.type =  TelteriaBoardObject.BoardObjectType.OBJECTLINE;
                colorarg = paramsJson.optString("stroke");
                // strokeWidth must be present here; an empty string makes Float.parseFloat throw
                // NumberFormatException.
                object.size = Float.parseFloat(paramsJson.optString("strokeWidth"));
            }else if(type.equalsIgnoreCase("itext")){
                object.type =  TelteriaBoardObject.BoardObjectType.OBJECTTEXT;
                colorarg = paramsJson.optString("fill");
                object.size = Float.parseFloat(paramsJson.optString("fontSize"));
                object.data = paramsJson.optString("text");
            }else if(type.equalsIgnoreCase("circle")){
                object.type =  TelteriaBoardObject.BoardObjectType.OBJECTCRICLE;
                colorarg = paramsJson.optString("fill");
                // For filled shapes a missing strokeWidth counts as "0" before parsing.
                object.size = Float.parseFloat(TextUtils.isEmpty(paramsJson.optString("strokeWidth")) ? "0" : paramsJson.optString("strokeWidth"));
            }else if(type.equalsIgnoreCase("rect")){
                object.type =  TelteriaBoardObject.BoardObjectType.OBJECTRECT;
                colorarg = paramsJson.optString("fill");
                object.size = Float.parseFloat(TextUtils.isEmpty(paramsJson.optString("strokeWidth")) ? "0" : paramsJson.optString("strokeWidth"));
            }else if(type.equalsIgnoreCase("image")){
                object.type =  TelteriaBoardObject.BoardObjectType.OBJECTIMAGE;
                colorarg = paramsJson.optString("fill");
                // Images carry their source in data and get no size.
                object.data = paramsJson.optString("src");
            }else if(type.equalsIgnoreCase("triangle")){
                object.type =  TelteriaBoardObject.BoardObjectType.OBJECTTRIANGLE;
                colorarg = paramsJson.optString("fill");
                object.size = Float.parseFloat(TextUtils.isEmpty(paramsJson.optString("strokeWidth")) ? "0" : paramsJson.optString("strokeWidth"));
            }

            // optString yields an empty id when the payload has none.
            object.objectId = jsonObject.optString("id");
            object.color = BoardUtil.rgba2ColorInt(colorarg);
            // top, left, angle, width and height must all be numeric in style; an empty value
            // makes Float.parseFloat throw NumberFormatException, which this catch does not
            // handle.
            object.top = Float.parseFloat(paramsJson.optString("top"));
            object.left = Float.parseFloat(paramsJson.optString("left"));
            object.angle = Float.parseFloat(paramsJson.optString("angle"));
            object.width = Float.parseFloat(paramsJson.optString("width"));
            object.height = Float.parseFloat(paramsJson.optString("height"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    void changePage(int page) {
        // Updated before the page confirms, so getPageIndex reports the requested page even while
        // the script is still pending.
        pageIndex = page;
        evaluate("wdBoard.changePage("+page+")");
    }

    void removeObject(final String objectId) {

        // Redefines hRemoveOBJ and the global temp on each call. It scans the keys of
        // wdBoard.getObjects() for one equal to the id, keeps the match in temp and removes it
        // from the canvas.
        String helperScript =
                "var temp; function  hRemoveOBJ(objectID) {" +
                        "  var allObjects = wdBoard.getObjects();" +
                        "  for (var loopKey in allObjects) {" +
                        "    var loopObj =  allObjects[loopKey];" +
                        "    if(loopKey === objectID){" +
                        "      temp = loopObj; " +
                        "      loopObj.removeFromCanvas();" +
                        "    }" +
                        "  }" +
                        "} ";
        // The id sits inside single quotes with no escaping.
        String callMethod = "hRemoveOBJ('" + objectId +"')";
        // Helper definition and call run as one script, so the function exists before it is
        // called.
        boardView.evaluateJavascript(helperScript + callMethod, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                // The id is recorded only after the page has run the script, whether or not a
                // matching object was found.
                removedObjectIds.put(objectId,"temp");
                jsCallbackSemaphore.release();
            }
        });
    }
}
