/*
 * The constructor turns the target's annotated method names into one javascript: URL,
 * onProgressChanged loads it into the view, and each stub it defines sends its call through
 * prompt(). onJsPrompt catches those messages, and invoke picks the method by name and argument
 * count. The method's result string is what prompt() returns in the page, and "" when there is no
 * result or the call fails.
 */
package com.telteria.board.bridge;

import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Gives the page a JS object under the given name with one function per @JSBridgeMethod method of
 * the target. A call hands {"obj":name,"func":method,"args":[...]} to prompt(), and onJsPrompt
 * calls that method with the WebView first and the arguments after it.
 */
public class BridgeChromeClient extends WebChromeClient {
    private static final String TAG = "BridgeChromeClient";
    private final String name;
    private final Object target;
    private final String script;

    public BridgeChromeClient(String name, Object target) {
        this.name = name;
        this.target = target;
        StringBuilder functions = new StringBuilder();
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(JSBridgeMethod.class)) {
                // Builds a comma-separated list of JSON-quoted names, e.g. "undo","redo". An
                // overloaded name appears once per overload, which only reassigns the same stub.
                functions.append(functions.length() == 0 ? "" : ",").append(JSONObject.quote(method.getName()));
            }
        }
        // The window check turns every load after the first into a no-op, so an existing object is
        // kept.
        script = "javascript:(function(){if(window." + name + ")return;var b={};[" + functions
                + "].forEach(function(f){b[f]=function(){return prompt(JSON.stringify({obj:'" + name
                + "',func:f,args:Array.prototype.slice.call(arguments)}));};});window." + name + "=b;})()";
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Injected at every step of the load; the script does nothing once the object exists.
        view.loadUrl(script);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        JSONObject call = null;
        try {
            call = new JSONObject(message);
        } catch (JSONException ignored) {
            // not a bridge message
        }
        // A prompt that is not JSON, or that names another object, goes to the default handler, so
        // other prompt() calls in the page keep their usual behaviour.
        if (call == null || !name.equals(call.optString("obj"))) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        // Confirming with this string makes it the synchronous return value of the stub's prompt()
        // call.
        result.confirm(invoke(view, call.optString("func"), call.optJSONArray("args")));
        return true;
    }

    private String invoke(WebView view, String func, JSONArray args) {
        int count = args == null ? 0 : args.length();
        for (Method method : target.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // The first public method in getMethods() order that has this name and exactly count +
            // 1 parameters wins. Its extra leading parameter receives the WebView.
            if (!method.isAnnotationPresent(JSBridgeMethod.class) || !method.getName().equals(func)
                    || types.length != count + 1) {
                continue;
            }
            try {
                Object[] values = new Object[types.length];
                values[0] = view;
                for (int i = 0; i < count; i++) {
                    values[i + 1] = convert(args.get(i), types[i + 1]);
                }
                Object returned = method.invoke(target, values);
                return returned == null ? "" : String.valueOf(returned);
            } catch (Exception e) {
                Log.e(TAG, "calling " + func + " failed", e);
                return "";
            }
        }
        Log.e(TAG, "no bridge method " + func + " taking " + count + " arguments");
        return "";
    }

    /**
     * org.json yields Integer, Long or Double for numbers, so a page value of 30 reaching a float
     * parameter becomes 30.0f. Non-numbers pass through unchanged, and JSON null becomes Java
     * null.
     */
    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == float.class || type == Float.class) return number.floatValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
        }
        return value == JSONObject.NULL ? null : value;
    }
}
