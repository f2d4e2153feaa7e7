/*
 * Hosts the drawing board page in a WebView and turns each board call into a bridge call made
 * through HostScop. Construction shows a loading dialog, configures the WebView, takes the
 * semaphore's single permit and loads a local asset page; onPageFinished fits the canvas,
 * initializes the board and returns the permit. Queued operations run on one worker thread that
 * acquires the permit and then posts the HostScop call to the UI thread, so they reach the page
 * only after it has loaded, in the order they were called. Listener registration and the page
 * index lookup skip the queue and go straight to HostScop. With zoom enabled, onTouchEvent also
 * turns two-finger pinches into zoom steps.
 */
package com.telteria.board;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.JsPromptResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telteria.board.bridge.BridgeChromeClient;
import com.telteria.board.listener.OnObjectListener;
import com.telteria.board.ui.BoardGestureListener;
import com.telteria.board.ui.LoadingDialog;
import com.telteria.board.utils.BoardLog;
import com.telteria.board.utils.BoardUtil;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * WebView展示
 */
public class BoardWebView extends WebView {

    private static final String TAG = "BoardView";
    /**
     * Receives the gesture detector's callbacks; onTouchEvent also gives it the down point and the
     * scroll limits on each ACTION_DOWN.
     */
    private final BoardGestureListener gestureListener;

    private TelteriaBoard board;
    private BoardOption option;
    private final LoadingDialog progressDialog;
    private final GestureDetectorCompat gestureDetector;

    /**
     * One worker thread runs the queued board operations one at a time, in the order the public
     * methods were called; it is package-visible so TelteriaBoard.destroy can shut it down.
     */
    ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * One permit with fair ordering, so waiting threads get it first come, first served;
     * initWebView takes it before loading, onPageFinished gives it back, and the same semaphore is
     * handed to HostScop.create.
     */
    Semaphore semaphore = new Semaphore(1, true);

    /**
     * Set only in initWebView, after the initial acquire has returned.
     */
    private HostScop hostScope;

    public BoardWebView(Context context, TelteriaBoard board, BoardOption option) {
        super(context);
        this.board = board;
        this.option = option;
        gestureListener = new BoardGestureListener(this);
        gestureDetector = new GestureDetectorCompat(context, gestureListener);

        progressDialog = new LoadingDialog(context, R.style.progress_dialog);
        // The dialog is shown at construction and stays up until dismissProgress is called.
        progressDialog.show();

        // An interrupt during the initial acquire is only printed; everything initWebView does
        // after that point, including creating HostScop and loading the page, is then skipped.
        try {
           initWebView();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    private void initWebView() throws InterruptedException {

        // 页面加载完成前阻塞所有画板操作
        semaphore.acquire();
        // JavaScript is needed by the bridge page; wide viewport with overview mode lets the
        // setInitialScale call in fitCanvas size the page to the view, and no-cache mode skips the
        // WebView cache when loading.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Scrollbars are hidden; the scroll position is set by fitCanvas, the canvas offset
        // setters and touch handling.
        setScrollContainer(false);
        setVerticalScrollBarEnabled(false); //垂直
        setHorizontalScrollBarEnabled(false); //水平
        setVerticalScrollbarOverlay(true);
        // HostScop gets this view and the semaphore, and the chrome client routes JavaScript
        // prompts through it under the bridge name HostApp.
        hostScope = HostScop.create(this,semaphore);
        setWebChromeClient(new JsPromptChromeClient("HostApp",hostScope));
        loadUrl("file:///android_asset/demoh/test.html");
        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Fits and initializes the board first, then releases the permit so the first
                // queued operation can go ahead.
                if(BoardLog.getInstance().logsDebug())BoardLog.getInstance().debugger("onPageFinished");
                fitCanvas();
                semaphore.release();
                super.onPageFinished(view, url);
            }

        });

    }

    /**
     * Scales and scrolls the page so the canvas fills the view with its aspect ratio kept,
     * centered along the axis that overflows, then initializes the board with the option given at
     * construction. A canvas that is relatively wider than the view is matched to the view height
     * and centered horizontally; otherwise it is matched to the width and centered vertically.
     */
    void fitCanvas() {
        if(BoardLog.getInstance().logsDebug())
        BoardLog.getInstance().debugger("h: " + getHeight() + " w:" + getWidth());
        double canvasX = BoardUtil.dip2px(option.getCanvasW());
        double canvasY = BoardUtil.dip2px(option.getCanvasH());
        // Example: a 2000x1000 px canvas in a 1000x1000 view gives 2 > 1, so scale = 1,
        // scaledWidth = 2000, percent = 100 and scrollX = (2000 - 1000) / 2 = 500.
        if (canvasX / canvasY > getWidth() * 1.0 / getHeight()) {
            double scale = canvasY / getHeight();
            double scaledWidth = canvasX / scale;
            // setInitialScale takes a percentage, so the inverse of the canvas-to-view ratio is
            // multiplied by 100 and truncated.
            final int percent = (int) ((1 / scale)*100);
            setInitialScale(percent);
            super.setScrollY(0);
            super.setScrollX((int) ((scaledWidth - getWidth()) / 2));
        } else {
            // Example: an 800x1600 px canvas in a 400x400 view gives 0.5, so scale = 2,
            // scaledHeight = 800, percent = 50 and scrollY = (800 - 400) / 2 = 200.
            double scale = canvasX / getWidth();
            double scaledHeight = canvasY / scale;
            final int percent = (int) ((1 / scale)*100);
            setInitialScale(percent);
            super.setScrollX(0);
            super.setScrollY((int) ((scaledHeight - getHeight()) / 2));
        }
        // The option field still holds its constructor value here, because updateOption sends its
        // argument to the page and never assigns this field.
        hostScope.initBoard(board, option);

    }

    /**
     * Queues an add: the worker blocks until it holds the permit, then posts so that the HostScop
     * call runs on the UI thread. Every queued method below follows the same pattern.
     */
    public void addObject(final TelteriaBoardObject object) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each task takes the permit before posting; this class gives a permit back
                    // only in onPageFinished, so a task that finds none waits here and holds back
                    // every task queued behind it.
                    semaphore.acquire();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            hostScope.addObjectToCanvas(object);
                        }
                    });
                } catch (InterruptedException e) {
                    // An interrupt, for example from shutdownNow in TelteriaBoard.destroy, ends
                    // the task without posting its call.
                    e.printStackTrace();
                }

            }
        });


    }

    /**
     * Sends the new option to the page through the queue.
     */
    public void updateOption(final BoardOption option) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    semaphore.acquire();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            hostScope.setBoardOption(option);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * Queued like addObject, so it takes effect only after the page has loaded.
     */
    public void redo() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    semaphore.acquire();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            hostScope.redo();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Type and option are passed together in one queued HostScop call.
     */
    public void setTool(final ToolType type, final BoardToolOption option) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    semaphore.acquire();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            hostScope.setTool(type, option);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });


    }

    /**
     * Reached through TelteriaBoard.drawObject when a TelteriaBoardObject factory runs; the object
     * appears on the page once the queue gets to it.
     */
    public void createObject(final TelteriaBoardObject object) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    semaphore.acquire();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            hostScope.createObject(object);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });


    }


    /**
     * Returns before the properties exist; the callback is passed on to HostScop, which decides
     * when and on which thread it runs.
     */
    public void requestProperties(final TelteriaBoardObject object, final TelteriaBoardObject.OnPropertiesListener callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    semaphore.acquire();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            hostScope.getProperties(object, callback);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });


    }

    /**
     * Overrides View.setBackgroundColor without calling super, so the WebView's own background is
     * left as it is and the color goes to the page through the queue.
     */
    public void setBackgroundColor(final int color) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    semaphore.acquire();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            hostScope.setBackgroundColor(color);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });


    }

    public void clearPage() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    semaphore.acquire();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            hostScope.clearPage();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });


    }

    /**
     * The URL string is passed unchanged to the page's background image call.
     */
    public void setBackgroundImage(final String url) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    semaphore.acquire();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            hostScope.setBackgroundImg(url);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void undo() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    semaphore.acquire();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            hostScope.undo();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * Listener registration is not queued: it reaches HostScop at once on the caller's thread,
     * even before the page has loaded.
     */
    public void addAddedListener(final OnObjectListener l) {
        hostScope.addObjectAddListener(l);
    }

    /**
     * Sends a map from property names to new values for one object; the TelteriaBoardObject
     * setters build one-entry maps for this.
     */
    public void updateProperties(final TelteriaBoardObject object, final Map<String, Object> updations) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    semaphore.acquire();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            hostScope.updateOptions(object, updations);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Read directly from HostScop without waiting for the queue, so page changes that are still
     * queued are not reflected yet.
     */
    public int getCurrentPage() {
        return hostScope.getPageIndex();
    }

    public void addRemovedListener(final OnObjectListener l) {
        hostScope.addObjectRemoveListener(l);
    }

    public void addModifiedListener(final OnObjectListener l) {
        hostScope.addObjectModifyListener(l);
    }

    public void removeAllListeners() {
        hostScope.clearListeners();
    }

    public void removeObjectListener(final OnObjectListener l) {
        hostScope.removeListener(l);
    }

    public void addSelectedListener(final OnObjectListener l) {
        hostScope.addObjectSelectListener(l);
    }

    public void addDeSelectedListener(final OnObjectListener l) {
        hostScope.addObjectDeselectListener(l);
    }

    /*
     * 使屏幕翻到指定的页
     */
    public void changePage(final int page) {
        // Queued, so a getCurrentPage call made right after this may still return the previous
        // page.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    semaphore.acquire();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            hostScope.changePage(page);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Removal needs only the id, so no TelteriaBoardObject instance is required.
     */
    public void removeObjectById(final String objectId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    semaphore.acquire();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            hostScope.removeObject(objectId);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });

    }
    /**
     * Hides the loading dialog that the constructor showed.
     */
    void dismissProgress() {
        if (progressDialog != null) progressDialog.dismiss();
    }


    /**
     * Chrome client registered under the bridge name HostApp; both overrides only call through to
     * BridgeChromeClient, so prompt handling is whatever that class does.
     */
    private static class JsPromptChromeClient extends BridgeChromeClient {
        JsPromptChromeClient(String name, HostScop hostScope) {
            super(name, hostScope);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }


    /**
     * Off by default, so touches go straight to the WebView until TelteriaBoard.startZoomAndScroll
     * turns it on.
     */
    private boolean touchZoomEnabled = false;

    public void setZoomAndScroll(boolean enabled) {
        touchZoomEnabled = enabled;
    }

    /**
     * zoomBy exists only from API 21; on older devices the call is logged and ignored. The factor
     * is applied relative to the current zoom, not as an absolute scale.
     */
    public void setCanvasScale(float factor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            zoomBy(factor);
        } else {
            Log.e("setCanvesScale", "call requires api at least 21");
        }
    }

    /**
     * The float offset is truncated toward zero to whole pixels, e.g. 12.9 becomes 12.
     */
    public void setCanvasXOffset(float offsetX) {
        super.setScrollX((int)offsetX);
    }

    public void setCanvasYOffset(float offsetY) {
        super.setScrollY((int)offsetY);
    }

    /**
     * With zoom off the event goes straight to the WebView. With it on, the event is first fed to
     * the gesture detector and pinch tracking, then to the WebView as well, so the WebView's own
     * handling still runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchZoomEnabled) {
            return super.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // At the start of each gesture the listener gets the down point and the scroll
                // limits: horizontal range minus visible extent, and scaled content height minus
                // view height. Example: content 2000 tall at scale 1.5 in an 1800 px view gives
                // 3000 - 1800 = 1200.
                gestureListener.setDownX((int) event.getX());
                gestureListener.setDownY((int) event.getY());
                gestureListener.setMaxScrollX(computeHorizontalScrollRange() - computeHorizontalScrollExtent());
                gestureListener.setMaxScrollY((int)(getContentHeight() * getScale() - getHeight()));
                break;
            // getAction is not masked, so this case matches only when the pointer at index 1 goes
            // down; the first two pointers' positions become the baseline for the pinch distance.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                if (event.getPointerCount() == 2) {
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        if (i == 0) {
                            prevX0 = event.getX(i);
                            prevY0 = event.getY(i);
                        } else if (i == 1) {
                            prevX1 = event.getX(i);
                            prevY1 = event.getY(i);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only moves with exactly two pointers are handled; with one or three the pinch
                // state is left unchanged.
                if (event.getPointerCount() == 2) {
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        if (i == 0) {
                            curX0 = event.getX(i);
                            curY0 = event.getY(i);
                        } else if (i == 1) {
                            curX1 = event.getX(i);
                            curY1 = event.getY(i);
                        }
                    }

                    // Distance between the two fingers at the last event and now, by Pythagoras.
                    float disOld = (float) Math.sqrt(Math.pow((prevX1 - prevX0), 2) + Math.pow((prevY1 - prevY0), 2));
                    float disNew = (float) Math.sqrt(Math.pow((curX1 - curX0), 2) + Math.pow((curY1 - curY0), 2));
                    Log.d("onTouch", "disOld=" + disOld + "|disNew=" + disNew);

                    // A change of at least 5 px since the last move zooms one step; smaller
                    // changes do nothing. Example: 100 px to 94 px zooms out, while 100 to 103
                    // does nothing and leaves 103 as the next baseline.
                    if (disOld - disNew >= 5) {
                        zoomOut();
                    } else if (disNew - disOld >= 5) {
                        zoomIn();
                    }

                    // The baseline moves on every two-finger move, so drifts below 5 px per event
                    // never add up to a zoom step.
                    prevX0 = curX0;
                    prevX1 = curX1;
                    prevY0 = curY0;
                    prevY1 = curY1;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Pointer positions for the pinch: prev from the last two-finger event, cur from the current
     * one; all start at 0.
     */
    float prevX0, prevY0, prevX1, prevY1;
    float curX0, curY0, curX1, curY1;
}
