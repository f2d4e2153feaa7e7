/*
 * Each test drives one public feature of TelteriaBoard as an app would, then plays the page. It
 * answers queued scripts in order with next(), sends page events with send(), or feeds touches to
 * the view. It then compares the exact JavaScript, zoom steps, scroll positions or listener calls
 * that result. Most tests start from loaded(), a board whose page has finished loading, because
 * scripts are held until then.
 */
package com.telteria.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;
import android.view.MotionEvent;

import com.telteria.board.utils.BoardLog;
import com.telteria.board.utils.BoardUtil;
import com.telteria.board.utils.ChainableMap;
import com.telteria.board.utils.TimeOrderedIdGenerator;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One test a job of the library, each through the board as an app uses it. */
public class BoardJobsTest extends BoardTest {

    @Test
    public void job01_putsUpBoardAndStartsThePage() {
        putUp(BoardOption.DEFAULT);
        // The page asset is loaded first, and the loading dialog stays up while the page starts.
        assertEquals("file:///android_asset/demoh/test.html", RecordingWebView.urls.get(0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        loadPage();
        // Finishing the load sends the init call with the size and the write flag. It also
        // registers a page listener for boardInited that reports back through the HostApp bridge.
        assertEquals("javascript:initWildBoard('app','boards/one','u1',{width:600,height:480,write:true})",
                RecordingWebView.urls.get(1));
        assertTrue(RecordingWebView.urls.contains("javaScript:wdBoard.on('boardInited',function(object){ "
                + "HostApp.boardInited('boardInited');}); "));
        // The page's boardInited event, sent through the bridge, dismisses the dialog.
        send("boardInited", "[\"boardInited\"]");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A board created without a Context starts on page 0, as does one added to a layout before
        // setup.
        assertEquals(0, TelteriaBoard.createBoard("app", "boards/two", "u2").getCurrentPage());
        TelteriaBoard laidOutFirst = new TelteriaBoard(activity);
        activity.setContentView(laidOutFirst);
        idle();
        laidOutFirst.setup("app", "boards/three", "u3");
        assertEquals(0, laidOutFirst.getCurrentPage());
    }

    @Test
    public void job02_updateOptionSendsPixelsAndWriteMode() {
        // px2dip turns 800 and 640 pixels into dp, and the script shows them again as 800 and 640.
        // READONLY goes out as write:false.
        loaded().updateOption(new BoardOption(BoardUtil.px2dip(800), BoardUtil.px2dip(640),
                BoardOption.WildBoardAuthorityMode.READONLY));
        assertEquals("wdBoard.setOption({width:800,height:640,write:false})", next());
    }

    @Test
    public void job03_setToolForEveryToolType() {
        loaded();
        // Holds one page tool name per ToolType constant in declaration order, looked up by
        // ordinal below. Two types share Rect and two share Circle.
        String[] pageTools = {"Pen", "SingleSyncPen", "Rect", "Rect", "Triangle", "Circle", "Circle", "Line",
                "IText", "Arrow", "Default"};
        for (ToolType type : ToolType.values()) {
            board.setTool(type, new BoardToolOption(0x80ff0000, 4, 0));
            String script = next();
            // 0x80ff0000 has alpha 0x80 = 128, and 128 / 255 = 0.5019608 is the alpha in the CSS
            // string.
            assertTrue(script, script.startsWith("option={") && script.contains("'rgba(255,0,0,0.5019608)'"));
            assertTrue(script, script.endsWith("};wdBoard.setTool('" + pageTools[type.ordinal()] + "',option);"));
        }
        board.setTool(ToolType.RECT, new BoardToolOption(0xff00ff00, 40, 15));
        // The second BoardToolOption argument goes out as width and the third as angle. Alpha 255
        // gives 1.0.
        assertEquals("option={fill:'rgba(0,255,0,1.0)',angle:15.0,width:40.0};wdBoard.setTool('Rect',option);", next());
    }

    @Test
    public void job04_createsObjectsFromTheApp() {
        loaded();
        TelteriaBoardObject rect = TelteriaBoardObject.creatRect(board);
        String id = rect.getObjectId();
        // A rect made from the app carries a default fill, size and position, and the page stores
        // it in hmap under its generated id.
        assertEquals("option={fill:'rgba(0,0,0,1.0)',angle:0.0,width:100.0,height:100.0,top:0.0,left:10.0,id:'"
                + id + "'};hmap['" + id + "']  = wdBoard.createRect(option);", next());
        assertTrue(next(TelteriaBoardObject.createTriangle(board)).endsWith("= wdBoard.createTriangle(option);"));
        assertTrue(next(TelteriaBoardObject.creatCircle(board)).endsWith("= wdBoard.createCircle(option);"));
        // Text and image arguments are JSON-quoted, so the quotes inside say "hi" arrive escaped.
        assertTrue(next(TelteriaBoardObject.creatText(board, "say \"hi\"")).endsWith(
                "= wdBoard.createText(\"say \\\"hi\\\"\",option);"));
        assertTrue(next(TelteriaBoardObject.creatImage(board, "a.png")).endsWith("= wdBoard.createImage(\"a.png\",option);"));
    }

    /** Answers the script that created the object and checks it was stored under its id. */
    private String next(TelteriaBoardObject object) {
        String script = next();
        assertTrue(script, script.contains("hmap['" + object.getObjectId() + "']  = "));
        return script;
    }

    @Test
    public void job05_changesAnObject() {
        loaded();
        TelteriaBoardObject text = TelteriaBoardObject.creatText(board, "hi");
        next(text);
        // Each setter sends one updateOptions call holding only the changed key. On text, size
        // becomes fontSize and data becomes text.
        String update = "hmap['" + text.getObjectId() + "'].updateOptions(";
        text.setColor(0xff0000ff);
        assertEquals(update + "{\"fill\":\"rgba(0,0,255,1.0)\"});", next());
        text.setSize(30);
        assertEquals(update + "{\"fontSize\":30.0});", next());
        text.setAngle(45);
        assertEquals(update + "{\"angle\":45.0});", next());
        text.setWidth(10);
        assertEquals(update + "{\"width\":10.0});", next());
        text.setHeight(20);
        assertEquals(update + "{\"height\":20.0});", next());
        text.setTop(1);
        assertEquals(update + "{\"top\":1.0});", next());
        text.setLeft(2);
        assertEquals(update + "{\"left\":2.0});", next());
        text.setData("bye");
        assertEquals(update + "{\"text\":\"bye\"});", next());
        text.updateProperties(new ChainableMap().with("fontSize", 12));
        // updateProperties passes the map through, so the int 12 goes out without a decimal point.
        assertEquals(update + "{\"fontSize\":12});", next());
    }

    @Test
    public void job06_readsAnObjectsProperties() {
        loaded();
        TelteriaBoardObject rect = TelteriaBoardObject.creatRect(board);
        next(rect);
        List<Map<String, Object>> heard = new ArrayList<>();
        rect.getAllProperties(heard::add);
        // The page answers the toJSON script with RECT. Its width of 30 arrives in the map as the
        // Double 30.0, and the fill string is kept as given.
        assertEquals("hmap['" + rect.getObjectId() + "'].toJSON();", next(RECT));
        assertEquals(30.0, heard.get(0).get("width"));
        assertEquals("rgba(255,0,0,1)", heard.get(0).get("fill"));
    }

    @Test
    public void job07_showsAnObject() {
        loaded();
        TelteriaBoardObject circle = TelteriaBoardObject.creatCircle(board);
        next(circle);
        board.addObject(circle);
        // addObject puts an object already created in hmap onto the canvas.
        assertEquals("hmap['" + circle.getObjectId() + "'].addToCanvas();", next());
    }

    @Test
    public void job08_removesAnObject() {
        loaded();
        board.removeObject("a1");
        // An object can be removed by id alone, even one the app never created.
        assertTrue(next().endsWith("hRemoveOBJ('a1')"));
        TelteriaBoardObject rect = TelteriaBoardObject.creatRect(board);
        next(rect);
        board.removeObject(rect);
        // Removing a null object sends nothing. After idling, only the first removal, the rect
        // creation and the second removal have reached the page.
        board.removeObject((TelteriaBoardObject) null);
        assertTrue(next().endsWith("hRemoveOBJ('" + rect.getObjectId() + "')"));
        idle();
        assertEquals(3, RecordingWebView.scripts.size());
    }

    @Test
    public void job09_pageEventsReachTheirListeners() {
        loaded();
        Map<String, TelteriaBoardObject> heard = new HashMap<>();
        List<HashMap<String, Object>> styles = new ArrayList<>();
        board.addObjectAddListener((object, style) -> { heard.put("added", object); styles.add(style); });
        board.addObjectRemovedListener((object, style) -> heard.put("removed", object));
        board.addObjectModifiedListener((object, style) -> heard.put("modified", object));
        board.addObjectSelectedListener((object, style) -> heard.put("selected", object));
        board.addObjectDeSelectedListener((object, style) -> heard.put("deselected", object));

        // The bridge answers an event with an empty string. The rect's rgba(255,0,0,1) becomes
        // 0xffff0000 because alpha 1 × 255 = 255.
        assertEquals("", send("objectAdded", "[" + RECT + "]"));
        TelteriaBoardObject added = heard.get("added");
        assertEquals(1, heard.size());
        assertEquals(TelteriaBoardObject.BoardObjectType.OBJECTRECT, added.getType());
        assertEquals("a1", added.getObjectId());
        assertEquals(0xffff0000, added.getColor());
        assertEquals(5f, added.getTop(), 0);
        assertEquals(6f, added.getLeft(), 0);
        assertEquals(30f, added.getWidth(), 0);
        assertEquals(40f, added.getHeight(), 0);
        // The style map handed to the listener holds the page's numbers as Doubles.
        assertEquals(40.0, styles.get(0).get("height"));
        String[] events = {"objectRemoved", "objectModified", "objectSelected", "objectDeSelected"};
        String[] keys = {"removed", "modified", "selected", "deselected"};
        for (int i = 0; i < events.length; i++) {
            send(events[i], "[" + RECT + "]");
            // Each event adds the key of the listener registered for it, so the map grows by one
            // per send.
            assertEquals(i + 2, heard.size());
            assertEquals("a1", heard.get(keys[i]).getObjectId());
        }
    }

    @Test
    public void job10_pages() {
        loaded().changePage(2);
        assertEquals("wdBoard.changePage(2)", next());
        assertEquals(2, board.getCurrentPage());
        board.clearPage();
        assertEquals("wdBoard.clearPage();", next());
    }

    @Test
    public void job11_undoRedo() {
        loaded().undo();
        assertEquals("wdBoard.undo()", next());
        board.redo();
        assertEquals("wdBoard.redo()", next());
    }

    @Test
    public void job12_background() {
        loaded().setBackgroundColor(0x8000ff00);
        // 0x8000ff00 gives alpha 128 / 255 = 0.5019608, as it does for tools.
        assertEquals("wdBoard.setBackgroundColor('rgba(0,255,0,0.5019608)')", next());
        board.setBackgroundImage("bg.png");
        assertEquals("wdBoard.setBackgroundImg(\"bg.png\");", next());
    }

    @Test
    public void job13_zoomAndScrollTheView() {
        loaded();
        // Spreading the fingers before startZoomAndScroll zooms nothing.
        spreadTwoFingers();
        assertTrue(RecordingWebView.zooms.isEmpty());
        board.startZoomAndScroll();
        spreadTwoFingers();
        // After start, the spread zooms in once. Closing the fingers from 200 px to 50 px apart
        // zooms out once, and the further 2 px change adds no step.
        touch(MotionEvent.ACTION_MOVE, 100, 100, 150, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 100, 152, 100);
        board.setCanvesScale(1.5f);
        assertEquals("[in, out, by 1.5]", RecordingWebView.zooms.toString());
        board.stopZoomAndScroll();
        // After stop, the same spread adds no fourth step.
        spreadTwoFingers();
        assertEquals(3, RecordingWebView.zooms.size());
        board.setCanvesXOffset(30.7f);
        board.setCanvesYOffset(12f);
        // Offsets become scroll positions truncated to whole pixels, so 30.7 becomes 30.
        assertEquals(30, web.getScrollX());
        assertEquals(12, web.getScrollY());
    }

    /** Two fingers 100 px apart move to 200 px apart: one zoom-in step when zooming is on. */
    private void spreadTwoFingers() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_POINTER_2_DOWN, 100, 100, 200, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 100, 300, 100);
    }

    @Test
    public void job14_lifecycle() {
        // Pause, resume and destroy are each passed on to the WebView.
        loaded().onPause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        board.onResume();
        assertTrue(shadowOf(web).wasOnResumeCalled());
        board.destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void job15_debugLinesOnlyAtDebug() {
        BoardLog.getInstance().setTag("BoardJobs");
        BoardLog.getInstance().setLogLevel(BoardLog.Logger.INFO);
        // At INFO the page load writes nothing under the tag. At DEBUG its first line is the debug
        // message onPageFinished.
        loaded();
        assertTrue(ShadowLog.getLogsForTag("BoardJobs").isEmpty());
        BoardLog.getInstance().setLogLevel(BoardLog.Logger.DEBUG);
        loaded();
        BoardLog.getInstance().setLogLevel(BoardLog.Logger.NONE);
        ShadowLog.LogItem first = ShadowLog.getLogsForTag("BoardJobs").get(0);
        assertEquals(Log.DEBUG, first.type);
        assertEquals("onPageFinished", first.msg);
    }

    @Test
    public void job16_idsSortByTime() {
        // nextId takes the time in milliseconds. Ids are 20 characters long and compare in time
        // order, and a second id in the same millisecond still sorts after the first.
        String early = TimeOrderedIdGenerator.nextId(1_000);
        String late = TimeOrderedIdGenerator.nextId(1_001);
        String later = TimeOrderedIdGenerator.nextId(1_001);
        assertEquals(20, early.length());
        assertTrue(early.compareTo(late) < 0);
        assertTrue(late.compareTo(later) < 0);
    }
}
