/*
 * Runs as a single JUnit test so that Maven and Robolectric provide the Android environment, with
 * ShadowLog pointed at standard output so the app's log appears beside the answers. Each page line
 * is matched by reflection against the bridge object's annotated public methods. Every call goes
 * through Game.exits and Game.onBridge, so a call that ends the app is reported rather than
 * stopping the run.
 */
package com.dalteLix.webview;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;

// The start: mvn test -Dtest=Launch [-Dpage=FILE]. Robolectric, as Android, starts BrowserActivity; the URL the
// WebView loaded is printed. With a page file it plays the page: each line is a common_sdk method's name and its
// string arguments, tab-separated, called on the bridge's own thread; the answer and the log are printed.
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws Exception {
        // This is set before start-up so that start-up's own log lines print too.
        ShadowLog.stream = System.out;
        WebView webView = Game.webView(Game.start().get());
        System.out.println("loaded: " + shadowOf(webView).getLastLoadedUrl());
        final Object sdk = shadowOf(webView).getJavascriptInterface("common_sdk");
        String page = System.getProperty("page");
        // Without the page property the loop is empty, and only the loaded URL is printed.
        for (String line : page == null ? new String[0] : Files.readAllLines(Paths.get(page)).toArray(new String[0])) {
            // A limit of -1 keeps trailing empty fields, so "Name\t" calls a one-argument method
            // with "".
            final String[] call = line.split("\t", -1);
            boolean found = false;
            for (final Method method : sdk.getClass().getMethods()) {
                // Only annotated methods are considered, since those are the ones a page can
                // reach, and the argument count picks among methods sharing a name.
                if (method.isAnnotationPresent(JavascriptInterface.class) && method.getName().equals(call[0]) && method.getParameterCount() == call.length - 1) {
                    found = true;
                    final Object[] answer = new Object[1];
                    boolean ended = Game.exits(new Callable<Object>() {
                        public Object call() throws Exception {
                            Game.onBridge(new Runnable() {
                                public void run() {
                                    try {
                                        // The arguments after the name are cast to Object[] so
                                        // that they pass as the varargs array rather than as a
                                        // single argument.
                                        answer[0] = method.invoke(sdk, (Object[]) Arrays.copyOfRange(call, 1, call.length));
                                    } catch (Exception e) {
                                        // invoke wraps whatever the method threw in an
                                        // InvocationTargetException, and its cause is what gets
                                        // printed as the answer.
                                        answer[0] = e.getCause();
                                    }
                                }
                            });
                            // 100 ms gives background work time to post before the main looper
                            // idles, so asynchronous results are logged before the next line.
                            Game.run(100);
                            return null;
                        }
                    });
                    // "the app ended" is printed when System.exit was called during the call.
                    System.out.println(call[0] + " -> " + (ended ? "the app ended" : answer[0]));
                }
            }
            if (!found) {
                System.out.println(call[0] + ": no common_sdk method with " + (call.length - 1) + " arguments");
            }
        }
    }
}
