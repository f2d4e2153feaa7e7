/*
 * Checks the rules the job tests rely on. Scripts wait for the page load, then go out one at a
 * time, each after the previous one is answered. Calls on a board without setup or after destroy
 * throw. Page objects of each type are parsed into typed objects. Listeners are registered once
 * and removed by identity. The bridge, the canvas fit, one-finger scrolling and the id generator
 * are also tested at their edges.
 */
package com.telteria.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;

import com.telteria.board.listener.OnObjectListener;
import com.telteria.board.utils.BoardUtil;
import com.telteria.board.utils.Point;
import com.telteria.board.utils.TimeOrderedIdGenerator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The rules that the jobs rest on. */
public class BoardRulesTest extends BoardTest {

    @Test
    public void callsWaitForThePageThenReachItInOrderOneAtATime() throws InterruptedException {
        putUp(BoardOption.DEFAULT);
        // Both calls are made before the page has loaded, and the sleep plus idle show that
        // waiting does not let them through.
        board.undo();
        board.redo();
        Thread.sleep(100);
        idle();
        assertTrue(RecordingWebView.scripts.isEmpty());
        loadPage();
        // After the load the first call goes out, and the second waits until the first is
        // answered, even as time passes.
        assertEquals("wdBoard.undo()", await());
        Thread.sleep(100);
        idle();
        assertEquals(1, RecordingWebView.scripts.size());
        next();
        assertEquals("wdBoard.redo()", next());
    }

    @Test
    public void callsBeforeSetupOrAfterDestroyThrow() {
        TelteriaBoard unset = new TelteriaBoard(RuntimeEnvironment.getApplication());
        // A board that was never set up rejects calls with this message, except removeObject with
        // null, which returns quietly. After destroy the board rejects calls with the same
        // message.
        assertEquals("please setup boardview first.", assertThrows(RuntimeException.class, unset::undo).getMessage());
        unset.removeObject((TelteriaBoardObject) null);
        loaded().destroy();
        assertEquals("please setup boardview first.",
                assertThrows(RuntimeException.class, () -> board.setBackgroundColor(0)).getMessage());
    }

    @Test
    public void pageObjectsOfEachTypeAreParsed() {
        loaded();
        List<TelteriaBoardObject> heard = new ArrayList<>();
        board.addObjectAddListener((object, style) -> heard.add(object));
        String box = "\"top\":1,\"left\":2,\"angle\":3,\"width\":4,\"height\":5";
        // A path becomes OBJECTLINE, with its stroke giving the colour and strokeWidth the size.
        // Alpha 0.5 × 255 = 127.5 rounds to 128, so the colour is 0x800000ff.
        send("objectAdded", "[{\"id\":\"p\",\"type\":\"path\",\"style\":{\"stroke\":\"rgba(0,0,255,0.5)\",\"strokeWidth\":6,"
                + box + "}}]");
        send("objectAdded", "[{\"id\":\"t\",\"type\":\"itext\",\"style\":{\"fill\":\"rgba(0,0,0,1.0)\",\"fontSize\":20,"
                + "\"text\":\"hi\"," + box + "}}]");
        send("objectAdded", "[{\"id\":\"c\",\"type\":\"circle\",\"style\":{\"fill\":\"rgba(0,255,0,1.0)\"," + box + "}}]");
        send("objectAdded", "[{\"id\":\"i\",\"type\":\"image\",\"style\":{\"src\":\"a.png\"," + box + "}}]");
        send("objectAdded", "[{\"id\":\"g\",\"type\":\"triangle\",\"style\":{\"fill\":\"rgba(1,2,3,1.0)\",\"strokeWidth\":2,"
                + box + "}}]");
        assertEquals(5, heard.size());
        assertEquals(TelteriaBoardObject.BoardObjectType.OBJECTLINE, heard.get(0).getType());
        assertEquals(0x800000ff, heard.get(0).getColor());
        assertEquals(6f, heard.get(0).getSize(), 0);
        assertEquals(TelteriaBoardObject.BoardObjectType.OBJECTTEXT, heard.get(1).getType());
        assertEquals(20f, heard.get(1).getSize(), 0);
        assertEquals("hi", heard.get(1).getData());
        assertEquals(TelteriaBoardObject.BoardObjectType.OBJECTCRICLE, heard.get(2).getType());
        assertEquals(0xff00ff00, heard.get(2).getColor());
        // Without a strokeWidth the circle's size is 0, and its angle of 3 is read from the style.
        assertEquals(0f, heard.get(2).getSize(), 0);
        assertEquals(3f, heard.get(2).getAngle(), 0);
        assertEquals(TelteriaBoardObject.BoardObjectType.OBJECTIMAGE, heard.get(3).getType());
        // An image with no fill has colour 0 and carries its src as data.
        assertEquals(0, heard.get(3).getColor());
        assertEquals("a.png", heard.get(3).getData());
        assertEquals(TelteriaBoardObject.BoardObjectType.OBJECTTRIANGLE, heard.get(4).getType());
        assertEquals(2f, heard.get(4).getSize(), 0);
    }

    @Test
    public void listenersAreKeptOnceAndRemovedByIdentity() {
        loaded();
        List<String> heard = new ArrayList<>();
        OnObjectListener added = (object, style) -> heard.add("added");
        OnObjectListener removed = (object, style) -> heard.add("removed");
        board.addObjectAddListener(added);
        // A listener already registered for one event cannot be added for another, and removing
        // one that was never added throws.
        assertThrows(IllegalArgumentException.class, () -> board.addObjectSelectedListener(added));
        assertThrows(IllegalArgumentException.class, () -> board.removeObjectListener(removed));
        board.addObjectRemovedListener(removed);
        board.removeObjectListener(added);
        send("objectAdded", "[" + RECT + "]");
        send("objectRemoved", "[" + RECT + "]");
        board.removeAllListeners();
        send("objectRemoved", "[" + RECT + "]");
        // Only the removed listener hears anything. The added listener was taken out before its
        // event, and removeAllListeners silences the last send.
        assertEquals("[removed]", heard.toString());
    }

    @Test
    public void propertiesAreNotDeliveredWhenThePageAnswersNull() {
        loaded();
        TelteriaBoardObject rect = TelteriaBoardObject.creatRect(board);
        next();
        List<Map<String, Object>> heard = new ArrayList<>();
        rect.getAllProperties(heard::add);
        // A page answer of null delivers no properties, yet the queue moves on and undo still goes
        // out.
        next("null");
        board.undo();
        assertEquals("wdBoard.undo()", next());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void lineGoesOutWithItsPointsAndStroke() {
        loaded();
        TelteriaBoardObject line = TelteriaBoardObject.createLine(board, new Point(1, 2), new Point(3, 4));
        String id = line.getObjectId();
        // A line uses stroke instead of fill, defaults strokeWidth to 5.0 and sends its points as
        // Point literals.
        assertEquals("option={stroke:'rgba(0,0,0,1.0)',angle:0.0,width:100.0,height:100.0,top:0.0,left:10.0,id:'" + id
                + "',strokeWidth:5.0};hmap['" + id + "']  = wdBoard.createLine([{x:1.0,y:2.0},{x:3.0,y:4.0}],option);", next());
        line.setColor(0xffff0000);
        assertEquals("hmap['" + id + "'].updateOptions({\"stroke\":\"rgba(255,0,0,1.0)\"});", next());
        line.setSize(8);
        assertEquals("hmap['" + id + "'].updateOptions({\"strokeWidth\":8.0});", next());
    }

    @Test
    public void pageLoadFitsTheCanvasAndCentresItOnTheOtherAxis() {
        putUp(BoardOption.DEFAULT);
        layOut(400, 1000);
        // An offset set before the load is replaced when the load fits the canvas, so the Y offset
        // of 300 ends as 0.
        board.setCanvesYOffset(300);
        loadPage();
        assertEquals(425, web.getScrollX());
        assertEquals(0, web.getScrollY());
        putUp(new BoardOption(BoardUtil.px2dip(1600), BoardUtil.px2dip(1200), BoardOption.WildBoardAuthorityMode.READWRITE));
        layOut(1000, 500);
        // With the other canvas and view shapes, the X offset of 50 ends as 0 and Y is centred at
        // 125.
        board.setCanvesXOffset(50);
        loadPage();
        assertEquals(0, web.getScrollX());
        assertEquals(125, web.getScrollY());
    }

    private void layOut(int width, int height) {
        // Robolectric's WebView leaves its frame to a provider that it lacks, so it stays 0x0;
        // a real one fills the board
        web.setRight(width);
        web.setBottom(height);
    }

    @Test
    public void oneFingerScrollStaysWithinTheContent() {
        loaded().startZoomAndScroll();
        layOut(400, 1000);
        // The page is 1000x2000 in a 400x1000 view, so scrolling stops at 600 and 1000. This drag
        // moves by 380 - 80 = 300 and 980 - 380 = 600.
        drag(380, 980, 80, 380);
        assertEquals(300, web.getScrollX());
        assertEquals(600, web.getScrollY());
        // Dragging from a scroll of 300,600 gives 300 - 500 = -200 and 600 - 900 = -300, both
        // clamped to 0.
        drag(0, 0, 500, 900);
        assertEquals(0, web.getScrollX());
        assertEquals(0, web.getScrollY());
        // 0 + 900 and 0 + 1500 exceed the limits and stop at 600 and 1000.
        drag(0, 0, -900, -1500);
        assertEquals(1000 - 400, web.getScrollX());
        assertEquals(2000 - 1000, web.getScrollY());
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void bridgeAnswersMessagesItCannotCallWithoutThrowing() {
        loaded();
        List<TelteriaBoardObject> heard = new ArrayList<>();
        board.addObjectAddListener((object, style) -> heard.add(object));
        // An unknown function, a non-object argument and an object without an id are each answered
        // with "" and reach no listener.
        assertEquals("", send("noSuchMethod", "[]"));
        assertEquals("", send("objectAdded", "[\"not an object\"]"));
        assertEquals("", send("objectAdded", "[{\"type\":\"rect\"}]"));
        assertTrue(heard.isEmpty());
        // A prompt that is not a bridge message is left to the default handler, which reports it
        // as unhandled.
        assertFalse(web.getWebChromeClient().onJsPrompt(web, "", "name?", "", new JsPromptResult(r -> { })));
    }

    @Test
    public void idsCarryIntoTheNextDigitWithinOneMillisecond() throws Exception {
        String first = TimeOrderedIdGenerator.nextId(5_000);
        // The generator's counters are forced by reflection so that the next id in the same
        // millisecond must carry, which is checked by its last two characters. The 8-character
        // time prefix stays the same.
        Field field = TimeOrderedIdGenerator.class.getDeclaredField("counters");
        field.setAccessible(true);
        int[] counters = (int[]) field.get(null);
        counters[10] = 5;
        counters[11] = 63;
        String second = TimeOrderedIdGenerator.nextId(5_000);
        assertEquals(first.substring(0, 8), second.substring(0, 8));
        assertEquals("5-", second.substring(18));
    }
}
