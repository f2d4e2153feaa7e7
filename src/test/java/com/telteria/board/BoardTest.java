package com.telteria.board;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a board in an Activity and plays the page's part: finishes the load, answers each script
 * and sends page events through the installed chrome client, as the injected HostApp does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoardTest.RecordingWebView.class)
public abstract class BoardTest {
    static final String RECT = "{\"id\":\"a1\",\"type\":\"rect\",\"style\":{\"fill\":\"rgba(255,0,0,1)\","
            + "\"top\":5,\"left\":6,\"angle\":0,\"width\":30,\"height\":40}}";

    /** Keeps every URL, script and zoom step the board hands its WebView; the page is 1000x2000. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        static final List<String> urls = new ArrayList<>();
        static final List<String> scripts = new ArrayList<>();
        static final List<ValueCallback<String>> callbacks = new ArrayList<>();
        static final List<String> zooms = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            super.loadUrl(url);
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            callbacks.add(callback);
            super.evaluateJavascript(script, callback);
        }

        @Implementation
        protected int getContentHeight() {
            return 2000;
        }

        @Implementation
        protected float getScale() {
            return 1;
        }

        @Implementation
        protected int computeHorizontalScrollRange() {
            return 1000;
        }

        @Implementation
        protected boolean zoomIn() {
            return zooms.add("in");
        }

        @Implementation
        protected boolean zoomOut() {
            return zooms.add("out");
        }

        @Implementation
        protected void zoomBy(float factor) {
            zooms.add("by " + factor);
        }
    }

    Activity activity;
    TelteriaBoard board;
    BoardWebView web;
    private int answered;

    @Before
    public void clearRecords() {
        RecordingWebView.urls.clear();
        RecordingWebView.scripts.clear();
        RecordingWebView.callbacks.clear();
        RecordingWebView.zooms.clear();
    }

    TelteriaBoard putUp(BoardOption option) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        board = new TelteriaBoard(activity);
        activity.setContentView(board);
        board.setup("app", "boards/one", "u1", option);
        web = board.boardView;
        idle();
        return board;
    }

    /** A board whose page has loaded. */
    TelteriaBoard loaded() {
        putUp(BoardOption.DEFAULT);
        loadPage();
        return board;
    }

    void loadPage() {
        web.getWebViewClient().onPageFinished(web, "file:///android_asset/demoh/test.html");
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next script to reach the page and returns it, unanswered. */
    String await() {
        long end = System.currentTimeMillis() + 5000;
        while (RecordingWebView.scripts.size() <= answered) {
            assertTrue("no script reached the page", System.currentTimeMillis() < end);
            idle();
            Thread.yield();
        }
        return RecordingWebView.scripts.get(answered);
    }

    /** Waits for the next script to reach the page, answers it with value and returns it. */
    String next(String value) {
        String script = await();
        RecordingWebView.callbacks.get(answered++).onReceiveValue(value);
        return script;
    }

    String next() {
        return next("null");
    }

    /** Sends the prompt that the injected HostApp.func(args...) sends; returns the answer. */
    String send(String func, String args) {
        JsPromptResult result = new JsPromptResult(r -> { });
        assertTrue(web.getWebChromeClient().onJsPrompt(web, "file:///android_asset/demoh/test.html",
                "{\"obj\":\"HostApp\",\"func\":\"" + func + "\",\"args\":" + args + "}", "", result));
        return result.getStringResult();
    }

    /** Hands the view a touch with one (x, y) pair a finger. */
    void touch(int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        web.onTouchEvent(MotionEvent.obtain(now, now, action, properties.length, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }
}
