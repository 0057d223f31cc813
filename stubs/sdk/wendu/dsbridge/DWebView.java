package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for DSBridge's DWebView (not part of the app; the library is not served by Maven
 * Central). A WebView whose page reaches the objects given to {@link #addJavascriptObject} through
 * the JavaScript object {@code _dsbridge}: {@code _dsbridge.call("name", arg)} calls the public
 * method {@code name} of the object in the default namespace ("ns.name" for namespace ns) with
 * the String {@code arg}, or with no argument, and returns its String result. {@link #callHandler}
 * calls the page's global function of that name.
 */
public class DWebView extends WebView {

    private final Map<String, Object> objects = new ConcurrentHashMap<>();

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    /** Lets the page call {@code object}'s public methods; a null namespace is the default one. */
    public void addJavascriptObject(Object object, String namespace) {
        objects.put(namespace == null ? "" : namespace, object);
    }

    /** Calls the page's function {@code method} with {@code args} as its arguments (JSON text). */
    public void callHandler(String method, Object[] args) {
        StringBuilder list = new StringBuilder();
        for (Object arg : args == null ? new Object[0] : args) {
            if (list.length() > 0) list.append(',');
            list.append(arg instanceof String ? org.json.JSONObject.quote((String) arg) : String.valueOf(arg));
        }
        evaluateJavascript("window." + method + "&&window." + method + "(" + list + ")", null);
    }

    /** The object the page sees as _dsbridge. */
    public class Bridge {
        @JavascriptInterface
        public String call(String name, String arg) throws Exception {
            int dot = name.lastIndexOf('.');
            Object target = objects.get(dot < 0 ? "" : name.substring(0, dot));
            String methodName = name.substring(dot + 1);
            if (target == null) {
                throw new NoSuchMethodException(name);
            }
            Method withArg = null;
            Method noArg = null;
            for (Method m : target.getClass().getMethods()) {
                if (!m.getName().equals(methodName)) continue;
                Class<?>[] params = m.getParameterTypes();
                if (params.length == 1 && params[0] == String.class) withArg = m;
                if (params.length == 0) noArg = m;
            }
            Method method = withArg != null && (arg != null || noArg == null) ? withArg : noArg;
            if (method == null) {
                throw new NoSuchMethodException(name);
            }
            try {
                Object result = method == withArg ? method.invoke(target, arg) : method.invoke(target);
                return result == null ? null : String.valueOf(result);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
        }
    }
}
