/*
 * Runs the example Activity's board against a simulated page. The first three scripts must be a
 * Rect tool, a circle creation and a fill update, in that order, and an objectAdded event must
 * then reach the example's listener.
 */
package com.telteria.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telteria.board.example.BoardExampleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Runs the README's example Activity, playing the page's part. */
public class BoardExampleActivityTest extends BoardTest {

    @Test
    public void exampleDrawsAndHearsThePage() {
        board = Robolectric.buildActivity(BoardExampleActivity.class).setup().get().board;
        web = board.boardView;
        loadPage();
        assertEquals("option={fill:'rgba(255,0,0,1.0)',angle:0.0,width:40.0};wdBoard.setTool('Rect',option);", next());
        assertTrue(next().endsWith("= wdBoard.createCircle(option);"));
        assertTrue(next().endsWith(".updateOptions({\"fill\":\"rgba(0,170,0,1.0)\"});"));
        send("objectAdded", "[" + RECT + "]");
        // The example's listener writes to the BoardExample log tag, so the first entry there is
        // the added rect with its style map.
        String heard = ShadowLog.getLogsForTag("BoardExample").get(0).msg;
        assertTrue(heard, heard.startsWith("added OBJECTRECT a1 {") && heard.contains("width=30.0"));
    }
}
