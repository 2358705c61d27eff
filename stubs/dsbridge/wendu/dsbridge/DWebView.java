// Stand-in for DSBridge's DWebView (com.github.wendux:DSBridge-Android, not served): a WebView with
// the members the app calls. There is no JavaScript engine here, so the page's side is played by
// whoever registers its handlers (registerPageHandler): callHandler reaches them as it would reach
// the page's JavaScript.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    /** A JavaScript handler of the page: takes the arguments, returns its value. */
    public interface PageHandler {
        Object call(Object[] args);
    }

    private final Map<String, Object> javascriptObjects = new HashMap<>();
    private final Map<String, PageHandler> pageHandlers = new HashMap<>();

    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes the object's methods callable from the page under the namespace ("" when null). */
    public void addJavascriptObject(Object object, String namespace) {
        javascriptObjects.put(namespace == null ? "" : namespace, object);
    }

    /** Calls the page's handler; its return value goes to the callback on the main thread. */
    public <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        PageHandler page = pageHandlers.get(method);
        if (page == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            @SuppressWarnings("unchecked") T value = (T) page.call(args);
            if (handler != null) handler.onValue(value);
        });
    }

    /** The page's side: a handler its JavaScript registers. */
    public void registerPageHandler(String method, PageHandler handler) {
        pageHandlers.put(method, handler);
    }
}
