/*
 * Runs an Android app's engine activity inside Robolectric from a text script and prints what the
 * app does. main stores the engine choice and script path in system properties and, through
 * runInLoaderWithMonitor, calls run, which hands the nested Session class to JUnitCore. Session
 * reads those properties, starts StubServer, launches the host activity and executes each script
 * line. After each line it calls settle, which drains the main looper, plays web views through
 * WebPlay, opens newly started activities and closes finished ones. Session keeps a stack of
 * Screen records whose paused and stopped flags mirror the lifecycle calls made on each
 * controller, and it passes its error count back through the example.errors property because run
 * only sees JUnit's Result.
 */
package com.torvinor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.landaRen.sdk.webview.MiHoYoWebview;
import com.torvinor.stub.StubServer;
import com.torvinor.stub.UnrealEngine;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.TimeUnit;

/**
 * The example host (the start): plays a game engine under Robolectric. Usage (through examples/run):
 * ExampleHost unity|unreal FILE, FILE a session file or - for standard input. It starts the stand-in server, lets
 * Robolectric create the app's Application, launches the engine's TorviNorActivity and runs FILE line by line
 * (invoke, return, lifecycle, screen, click, wait; see README.md, section "The example host"). Output: the UNITY /
 * UNREAL / SERVER / RETURN lines in order, SCREEN listings, START lines for intents leaving the app, and ERROR lines.
 */
public class ExampleHost {
    /**
     * Probed only by name and without initialisation, to find out whether the monitor classes can
     * be reached from this class's own loader.
     */
    static final String MONITOR_CLASS = "androidx.test.platform.app.InstrumentationRegistry";

    public static void main(String[] args) throws Exception {
        // Exits with 2 on bad arguments; otherwise the exit code is run's 0 or 1.
        if (args.length != 2 || !(args[0].equals("unity") || args[0].equals("unreal"))) {
            System.err.println("usage: ExampleHost unity|unreal FILE   (FILE a session file, or - for standard input)");
            System.exit(2);
        }
        // The arguments travel as system properties because JUnit instantiates Session itself and
        // offers no other way to hand it values.
        System.setProperty("example.engine", args[0]);
        System.setProperty("example.file", args[1]);
        // Set here, ahead of runInLoaderWithMonitor, so the value is already in place before
        // Robolectric's runner is created.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.exit(runInLoaderWithMonitor());
    }

    /**
     * Robolectric needs androidx.test:monitor, an AAR whose classes Maven leaves off the class path; the build
     * unpacks them (system property example.monitor names the jar). When they are missing here, the session runs
     * in a class loader that adds them, as Robolectric builds its sandbox from the context class loader.
     */
    static int runInLoaderWithMonitor() throws Exception {
        // On the fallback path, this loader's URLs are copied so that the new loader sees the same
        // class path plus the monitor jar.
        ClassLoader own = ExampleHost.class.getClassLoader();
        try {
            // Passing false only checks that the class is present; none of its static initialisers
            // run.
            Class.forName(MONITOR_CLASS, false, own);
            return run();
        } catch (ClassNotFoundException missing) {
            String jar = System.getProperty("example.monitor", "target/aar/monitor/classes.jar");
            // The fallback needs both a URLClassLoader, to read its URLs, and an existing jar
            // file; otherwise the original ClassNotFoundException propagates out of main.
            if (!(own instanceof URLClassLoader) || !new File(jar).isFile()) throw missing;
            List<URL> urls = new ArrayList<>(Arrays.asList(((URLClassLoader) own).getURLs()));
            urls.add(new File(jar).toURI().toURL());
            // The parent is the platform loader, not own, so ExampleHost and the JUnit and
            // Robolectric classes are loaded afresh by the new loader instead of being delegated
            // back to own, where the monitor classes are missing.
            ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
            Thread.currentThread().setContextClassLoader(loader);
            // run is called reflectively on the copy of ExampleHost inside the new loader, because
            // a direct call would use this loader's copy. The cast to Integer works because
            // java.lang.Integer comes from the platform classes that both loaders share.
            return (Integer) loader.loadClass(ExampleHost.class.getName()).getDeclaredMethod("run").invoke(null);
        }
    }

    /** Runs the session; 0 when it ran without an ERROR line. */
    public static int run() {
        // Reset first, so a leftover value cannot mark a clean session as failed; Session
        // overwrites it at the end of its own run.
        System.setProperty("example.errors", "0");
        // JUnit creates Session and runs its single @Test. Anything thrown out of it, such as the
        // AssertionError for a missing host class or a setup exception, comes back in result
        // instead of being thrown here.
        org.junit.runner.Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            Throwable root = rootCause(failure.getException());
            // An AssertionError prints only its message; any other throwable prints its toString
            // followed by a stack trace.
            System.out.println("ERROR " + (root instanceof AssertionError ? root.getMessage() : root));
            if (!(root instanceof AssertionError)) root.printStackTrace();
        }
        System.out.flush();
        // Returns 1 if JUnit reported a failure or if Session counted ERROR lines it printed
        // itself. For example, a script in which one command threw but the loop went on gives a
        // successful JUnit result with example.errors=1, so the result is 1.
        return result.wasSuccessful() && Integer.getInteger("example.errors", 0) == 0 ? 0 : 1;
    }

    /**
     * Follows getCause down to the innermost throwable and stops when a cause points to itself, so
     * that reflective wrappers such as InvocationTargetException report the real exception.
     */
    static Throwable rootCause(Throwable t) {
        while (t.getCause() != null && t.getCause() != t) t = t.getCause();
        return t;
    }

    /** The session itself, run by Robolectric; reads its engine and FILE from system properties example.*. */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, shadows = ShadowNativeActivity.class)
    public static class Session {
        /** One launched activity and where it stands in its lifecycle. */
        static final class Screen {
            /**
             * controller drives the lifecycle; paused and stopped record what this class last did
             * through it, so later steps can skip transitions that have already happened.
             */
            final ActivityController<? extends Activity> controller;
            /**
             * The intent this screen was launched with; it is null only for the host activity, so
             * closing the host delivers no result.
             */
            final Intent intent;
            boolean paused, stopped;

            Screen(ActivityController<? extends Activity> controller, Intent intent) {
                this.controller = controller;
                this.intent = intent;
            }

            Activity activity() {
                return controller.get();
            }
        }

        /**
         * A back stack in launch order: index 0 is the host activity and the last entry is the one
         * on top.
         */
        private final List<Screen> screens = new ArrayList<>();
        private Application app;
        private boolean unity;
        private Object engine; // ComboForUnity's class (statics) or the activity's ComboForUnreal
        /**
         * Counts the ERROR lines this session printed; the count is copied into example.errors
         * when the session ends so that run can read it.
         */
        private int errors;

        @Test
        public void run() throws Exception {
            // Any engine value other than "unity" selects the other host; main has already
            // rejected every other argument.
            unity = "unity".equals(System.getProperty("example.engine"));
            // The whole script is read before anything runs, so standard input is consumed up
            // front.
            List<String> lines = readLines(System.getProperty("example.file", "-"));
            // StubServer starts before the activity is created, so any HTTP request the activity
            // sends during setup already has a server to reach.
            StubServer.start();
            app = RuntimeEnvironment.getApplication();
            String hostName = unity ? "com.landaren.torvinor.TorviNorActivity" : "com.landaren.combo.TorviNorActivity";
            Class<? extends Activity> host;
            try {
                // The host class is looked up by name, so a build that lacks one host class still
                // compiles; the missing case becomes an AssertionError, which run prints by
                // message only.
                host = Class.forName(hostName).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError("the " + (unity ? "Unity" : "Unreal") + " host " + hostName
                        + " is not in the build (still in the pom's build.excluded?)");
            }
            // The Unreal engine loads its native library (the stand-in's UnrealSendMessage) before the game starts.
            if (!unity) UnrealEngine.load();
            // setup() takes the host activity through create, start, resume and visible; the null
            // intent in its Screen marks it as not started for a result.
            Screen main = new Screen(Robolectric.buildActivity(host, new Intent(app, host)).setup(), null);
            screens.add(main);
            // In one mode the engine calls are static methods, so the Class object itself is kept.
            // In the other they are instance methods on the object held in the host activity's
            // mComboForUnreal field, which is read reflectively.
            engine = unity ? Class.forName("com.landaren.torvinor.ComboForUnity") : field(main.activity(), "mComboForUnreal");
            // Lets start-up work finish before the first command, including StubServer exchanges
            // and any activities launched during setup.
            settle();
            for (String line : lines) {
                String text = line.trim();
                // Blank lines and lines starting with # are comments in the script.
                if (text.isEmpty() || text.startsWith("#")) continue;
                try {
                    command(text);
                } catch (Throwable t) {
                    // A failing command prints ERROR and the loop continues with the next line
                    // instead of ending the session.
                    error(t);
                }
            }
            // Passed back to run through a property because run sees only JUnit's result, and this
            // method ends normally even when some commands failed.
            System.setProperty("example.errors", String.valueOf(errors));
        }

        private void command(String line) throws Exception {
            // Splits off the command word while the rest keeps its inner spaces; for example,
            // "return info {"a": 1}" gives word[0] = "return" and rest = "info {"a": 1}".
            String[] word = line.split("\\s+", 2);
            String rest = word.length > 1 ? word[1] : "";
            switch (word[0]) {
                case "invoke": {
                    // A limit of 3 keeps the JSON whole even when it contains spaces: "invoke
                    // login 2 {"x": 1}" yields the name login, the index "2" and the JSON {"x":
                    // 1}. The JSON may be left out, which passes an empty string.
                    String[] a = rest.split("\\s+", 3);
                    if (a.length < 2) throw new IllegalArgumentException("usage: invoke <name> <index> <json>");
                    // Three call arguments select the (String, String, int) method; note that the
                    // JSON is passed before the index, in the reverse of the script's order.
                    call("invoke", a[0], a.length > 2 ? a[2] : "", Integer.parseInt(a[1]));
                    settle();
                    break;
                }
                case "return": {
                    String[] a = rest.split("\\s+", 2);
                    if (a[0].isEmpty()) throw new IllegalArgumentException("usage: return <name> <json>");
                    // Two arguments select the (String, String) method; a null return value prints
                    // as "RETURN null".
                    Object result = call("invokeReturn", a[0], a.length > 1 ? a[1] : "");
                    System.out.println("RETURN " + result);
                    settle();
                    break;
                }
                case "lifecycle":
                    lifecycle(rest.trim());
                    settle();
                    break;
                case "screen":
                    // screen only reads views, so no settle follows it.
                    screen();
                    break;
                case "click":
                    click(rest.trim());
                    settle();
                    break;
                case "wait":
                    // Advances the looper's clock by the given number of milliseconds and runs
                    // whatever falls due; the settle after it covers real-time work such as HTTP.
                    // A non-number throws NumberFormatException, which the script loop reports.
                    shadowOf(Looper.getMainLooper()).idleFor(Long.parseLong(rest.trim()), TimeUnit.MILLISECONDS);
                    settle();
                    break;
                case "web": { // the engine's web-view calls: web init <name> | web load <name> <url> | web show <name>
                    String[] a = rest.split("\\s+", 3);
                    // init always attaches to the host activity at index 0, not to the top one. A
                    // missing name or URL throws ArrayIndexOutOfBoundsException, which is reported
                    // as ERROR.
                    if (a[0].equals("init")) MiHoYoWebview.init(screens.get(0).activity(), a[1]);
                    else if (a[0].equals("load")) MiHoYoWebview.load(a[1], a[2]);
                    else if (a[0].equals("show")) MiHoYoWebview.show(a[1]);
                    else throw new IllegalArgumentException("usage: web init|load|show <name> [url]");
                    settle();
                    break;
                }
                default:
                    // An unknown command is counted as an error but does not throw.
                    error("unknown command: " + line);
            }
        }

        /** Calls the engine's invoke / invokeReturn (ComboForUnity statics, or the ComboForUnreal instance). */
        private Object call(String method, Object... args) throws Exception {
            // engine holds either a Class, for static calls with a null receiver, or an instance
            // whose methods are called.
            Class<?> type = engine instanceof Class ? (Class<?>) engine : engine.getClass();
            // Three arguments mean the invoke form with an index; the int.class entry matches the
            // autoboxed Integer passed in args.
            Class<?>[] types = args.length == 3
                    ? new Class<?>[]{String.class, String.class, int.class} : new Class<?>[]{String.class, String.class};
            Method m = type.getMethod(method, types);
            try {
                return m.invoke(engine instanceof Class ? null : engine, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so the error line shows the engine's own
                // exception. An Error thrown by the engine stays wrapped here and is unwrapped
                // later by rootCause.
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
        }

        private void lifecycle(String what) {
            // Most actions address the host activity at index 0 even when another activity is on
            // top; background, foreground and back act on the top one.
            Screen main = screens.isEmpty() ? null : screens.get(0);
            Screen top = top();
            if (main == null) throw new IllegalStateException("no activity is open");
            ActivityController<? extends Activity> c = main.controller;
            switch (what) {
                // Each case updates the Screen flags to match, so that launch and close know which
                // transitions are still owed.
                case "pause": c.pause(); main.paused = true; break;
                case "resume": c.resume(); main.paused = false; break;
                case "stop": c.stop(); main.stopped = true; break;
                case "start": c.start(); main.stopped = false; break;
                case "restart": c.restart(); main.stopped = false; break;
                // close removes the host from the stack and, if it was on top, resumes the screen
                // below and hands it any result.
                case "destroy": close(main); break;
                case "back": back(); break;
                case "background":
                    // Mirrors sending the app to the background: it pauses unless the screen is
                    // already paused, then stops it.
                    if (!top.paused) top.controller.pause();
                    top.controller.stop();
                    top.paused = top.stopped = true;
                    break;
                case "foreground":
                    // restart runs the restart and start steps, then resume; this expects the top
                    // screen to be stopped, as it is after background.
                    top.controller.restart().resume();
                    top.paused = top.stopped = false;
                    break;
                default:
                    throw new IllegalArgumentException("lifecycle: pause|resume|stop|start|restart|back|destroy|background|foreground");
            }
        }

        /** The back key, down then up, to the top dialog if one shows, else to the top activity. */
        private void back() {
            // The dialog is chosen once before both events, so the up event goes to the same place
            // as the down event even if the down event closed the dialog.
            Dialog dialog = topDialog();
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                // Down and up share the same event time and key code, with a repeat count of 0.
                KeyEvent event = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, KeyEvent.KEYCODE_BACK, 0);
                if (dialog != null) dialog.dispatchKeyEvent(event);
                else topActivity().dispatchKeyEvent(event);
            }
        }

        private void screen() {
            // A pending permission request is listed instead of any view, the way a system prompt
            // sits in front of the app; its buttons are fixed labels that click answers.
            if (permission != null) {
                System.out.println("SCREEN permission");
                for (String name : permission.request.requestedPermissions) System.out.println("TEXT " + name);
                System.out.println("BUTTON Allow");
                System.out.println("BUTTON Deny");
                return;
            }
            Dialog dialog = topDialog();
            if (dialog != null) {
                System.out.println("SCREEN dialog " + dialog.getClass().getName());
                // Only the dialog's view tree is listed; the activity beneath it is not.
                texts(dialog.getWindow().getDecorView());
            } else {
                Activity activity = topActivity();
                System.out.println("SCREEN " + activity.getClass().getName());
                texts(activity.getWindow().getDecorView());
            }
        }

        /**
         * Prints the visible subtree depth-first, one line per view: WEB with its URL, INPUT with
         * its text or, when empty, its hint, BUTTON for a Button or clickable text, TEXT for other
         * non-empty text, and BUTTON with the content description for clickable views that show no
         * text. A view that is not visible hides all of its children as well.
         */
        private void texts(View view) {
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof WebView) {
                System.out.println("WEB " + ((WebView) view).getUrl());
            } else if (view instanceof TextView) {
                TextView tv = (TextView) view;
                String text = oneLine(tv.getText());
                if (view instanceof EditText) {
                    System.out.println("INPUT " + (text.isEmpty() ? oneLine(tv.getHint()) : text));
                } else if (!text.isEmpty()) {
                    // Button is a TextView, so it is handled in this branch; non-input views with
                    // empty text are skipped.
                    System.out.println((view instanceof Button || view.isClickable() ? "BUTTON " : "TEXT ") + text);
                }
            } else if (view.isClickable() && view.getContentDescription() != null) {
                System.out.println("BUTTON " + oneLine(view.getContentDescription()));
            }
            // Children are visited even after their parent printed a line of its own.
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i));
            }
        }

        private void click(String text) {
            // Only the labels Allow and Deny answer a pending permission request; any other text
            // goes to the views underneath.
            if (permission != null && (text.equals("Allow") || text.equals("Deny"))) {
                answerPermission(text.equals("Allow"));
                return;
            }
            Dialog dialog = topDialog();
            View root = dialog != null ? dialog.getWindow().getDecorView() : topActivity().getWindow().getDecorView();
            // Finds the first visible view, in depth-first order, whose trimmed text or content
            // description equals the argument exactly, with line breaks written as \n.
            View view = find(root, text);
            if (view == null) throw new IllegalStateException("no visible view shows \"" + text + "\"");
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
            if (!target.isClickable()) target = view;
            // A disabled target is reported as an error instead of being clicked.
            if (!target.isEnabled()) throw new IllegalStateException("\"" + text + "\" is disabled");
            // performClick runs the listener synchronously; the caller then settles to run
            // whatever it posted.
            target.performClick();
        }

        private View find(View view, String text) {
            // A view that is not visible is never matched, and neither are any of its children.
            if (view.getVisibility() != View.VISIBLE) return null;
            if (view instanceof TextView && oneLine(((TextView) view).getText()).equals(text)) return view;
            if (view.getContentDescription() != null && oneLine(view.getContentDescription()).equals(text)) return view;
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View found = find(group.getChildAt(i), text);
                    if (found != null) return found;
                }
            }
            return null;
        }

        /** The latest dialog still showing over the top activity (or over no activity), else null. */
        private Dialog topDialog() {
            // Robolectric keeps every dialog shown so far in order, so walking from the end finds
            // the latest one that is still showing.
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // With no screens there is no top activity, so only dialogs without an owner activity
            // count.
            Activity top = screens.isEmpty() ? null : topActivity();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog d = shown.get(i);
                if (!d.isShowing()) continue;
                Activity owner = activityOf(d);
                // A dialog belonging to an activity below the top is skipped, because that
                // activity's window is covered.
                if (owner == null || owner == top) return d;
            }
            return null;
        }

        private static Activity activityOf(Dialog dialog) {
            // Falls back to unwrapping the context chain, because a dialog built from an activity
            // context may have no owner activity set.
            if (dialog.getOwnerActivity() != null) return dialog.getOwnerActivity();
            Object context = dialog.getContext();
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) return (Activity) context;
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }

        private Screen top() {
            if (screens.isEmpty()) throw new IllegalStateException("no activity is open");
            return screens.get(screens.size() - 1);
        }

        private Activity topActivity() {
            return top().activity();
        }

        /**
         * Runs the main looper until idle, waiting for background work (HTTP to the stand-in server) whose answers
         * post back to it, until nothing new happens for a while; then launches the activities the SDK started and
         * closes the finished ones, and settles again if that changed anything.
         */
        private void settle() {
            // Both limits can be tuned through system properties: quietMs is how long nothing new
            // must happen before a round counts as settled, and capMs is the longest a single
            // round may wait.
            long quietMs = Long.getLong("example.quiet.ms", 400);
            long capMs = Long.getLong("example.settle.ms", 8000);
            // At most five rounds: each launch or close can start new work, but a chain that keeps
            // changing stops after five.
            for (int round = 0; round < 5; round++) {
                ShadowLooper looper = shadowOf(Looper.getMainLooper());
                long end = System.currentTimeMillis() + capMs;
                long quietSince = System.currentTimeMillis();
                // StubServer's request count is the signal for background HTTP; any change in it
                // means something is still happening.
                int seen = StubServer.requests().size();
                while (System.currentTimeMillis() < end) {
                    idle(looper);
                    // Web views can load pages whose callbacks post further work, so they are
                    // played inside the same loop.
                    WebPlay.playAll();
                    // A real sleep gives background threads time to make progress between checks.
                    sleep(50);
                    int now = StubServer.requests().size();
                    // With the defaults, if a request arrives at 300 ms, quietSince moves to 300
                    // and the round ends around 700 ms unless more arrives; in no case does it run
                    // past 8000 ms.
                    if (now != seen || !looper.isIdle()) {
                        seen = now;
                        quietSince = System.currentTimeMillis();
                    } else if (System.currentTimeMillis() - quietSince >= quietMs) {
                        break;
                    }
                }
                // The non-short-circuit & makes closeFinished run even when something was
                // launched; settle returns only when neither call changed anything.
                if (!launchStarted() & !closeFinished()) return;
            }
        }

        private void idle(ShadowLooper looper) {
            try {
                // Runs every task that is due now on the main looper.
                looper.idle();
            } catch (Throwable t) {
                // As Android does, an exception thrown on the main thread goes to the default uncaught-exception handler.
                Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                if (handler != null) handler.uncaughtException(Thread.currentThread(), t);
                // Also prints ERROR so the session counts it; settling then continues.
                error(t);
            }
        }

        /** Launches each activity the app started (oldest first); prints START for intents that leave the app. */
        private boolean launchStarted() {
            List<Intent> started = new ArrayList<>();
            // getNextStartedActivity hands out the newest intent first, so inserting each one at
            // the front leaves the list oldest first.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, i);
            for (Intent intent : started) {
                try {
                    launch(intent);
                } catch (Throwable t) {
                    error(t);
                }
            }
            // True whenever any intent was taken, even if its launch failed or it left the app,
            // which makes settle run another round.
            return !started.isEmpty();
        }

        /** A permission request the system would ask the user about: `screen` shows it, `click Allow|Deny` answers. */
        private static final class PermissionAsk {
            /**
             * The requesting activity and the intent it sent are kept so that the answer can be
             * delivered back as that intent's result.
             */
            final Activity activity;
            final Intent intent;
            final ShadowActivity.PermissionsRequest request;

            PermissionAsk(Activity activity, Intent intent, ShadowActivity.PermissionsRequest request) {
                this.activity = activity;
                this.intent = intent;
                this.request = request;
            }
        }

        /**
         * Non-null while a permission request is pending; screen and click check it before
         * anything else.
         */
        private PermissionAsk permission;

        private void answerPermission(boolean allow) {
            String[] names = permission.request.requestedPermissions;
            int[] results = new int[names.length];
            // Permissions are granted or denied for the whole application before the result
            // arrives, so checks made inside the callback already see the answer.
            if (allow) shadowOf(app).grantPermissions(names);
            else shadowOf(app).denyPermissions(names);
            // One result per requested name, all of them the same; for example, two names answered
            // with Deny give {DENIED, DENIED}.
            java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            PermissionAsk ask = permission;
            // Cleared before delivery, so a new request made inside the callback can set a fresh
            // pending request.
            permission = null;
            // Delivered as the system does, as the result of the permission activity, so the activity takes the
            // next request.
            Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            shadowOf(ask.activity).receiveResult(ask.intent, Activity.RESULT_OK, data);
        }

        private void launch(Intent intent) {
            // A permission request arrives as an intent with this action. It becomes a pending
            // request only if the top activity recorded one; otherwise it falls through to the
            // normal handling below.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                Activity activity = topActivity();
                // Taken from the top activity, which is treated as the one that made the request.
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (request != null) {
                    permission = new PermissionAsk(activity, intent, request);
                    System.out.println("START " + describe(intent));
                    return;
                }
            }
            Class<? extends Activity> type = activityClass(intent);
            // An intent for another app, or for a class that cannot be loaded, is printed and not
            // launched.
            if (type == null) {
                System.out.println("START " + describe(intent));
                return;
            }
            Screen below = screens.isEmpty() ? null : top();
            // Follows Android's order: the old top pauses, the new activity is created and
            // resumed, and only then does the old one stop, and only if the new one covers it
            // fully.
            if (below != null && !below.paused) {
                below.controller.pause();
                below.paused = true;
            }
            Screen screen = new Screen(Robolectric.buildActivity(type, intent), intent);
            // The Screen is pushed before setup, so anything that looks up the top screen during
            // setup already finds the new one.
            screens.add(screen);
            screen.controller.setup();
            // A floating or translucent window leaves the one below visible, so that screen stays
            // paused but is not stopped.
            if (below != null && !below.stopped && !translucent(screen.activity())) {
                below.controller.stop();
                below.stopped = true;
            }
        }

        /** The activity class of this app that the intent starts, or null when it goes elsewhere. */
        private Class<? extends Activity> activityClass(Intent intent) {
            // An explicit component counts only if its package equals the app's own; an implicit
            // intent is resolved through the package manager and counts only if it resolves to
            // this app.
            ComponentName component = intent.getComponent();
            String name = null;
            if (component != null) {
                if (component.getPackageName().equals(app.getPackageName())) name = component.getClassName();
            } else {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info != null && info.activityInfo != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                    name = info.activityInfo.name;
                }
            }
            if (name == null) return null;
            try {
                // A name that cannot be loaded, or that is not an Activity, yields null, so the
                // intent is treated as leaving the app.
                Class<?> type = Class.forName(name);
                return Activity.class.isAssignableFrom(type) ? type.asSubclass(Activity.class) : null;
            } catch (ClassNotFoundException e) {
                return null;
            }
        }

        private static String describe(Intent intent) {
            // An explicit intent prints as its short package/class form; an implicit one prints as
            // its action, followed by its data and type when they are set.
            if (intent.getComponent() != null) return intent.getComponent().flattenToShortString();
            StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
            if (intent.getData() != null) s.append(' ').append(intent.getData());
            if (intent.getType() != null) s.append(' ').append(intent.getType());
            return s.toString();
        }

        private static boolean translucent(Activity activity) {
            // Reads both attributes from the activity's theme; either one being true counts, and
            // an unset attribute defaults to false.
            TypedArray a = activity.getTheme().obtainStyledAttributes(
                    new int[]{android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
            try {
                return a.getBoolean(0, false) || a.getBoolean(1, false);
            } finally {
                // recycle sits in finally so the array is released even if getBoolean throws.
                a.recycle();
            }
        }

        /** Closes the activities that finished; the one that comes back on top gets the result and resumes. */
        private boolean closeFinished() {
            boolean changed = false;
            // Walks from the top down, so removing a screen by object does not disturb the indices
            // still to be visited.
            for (int i = screens.size() - 1; i >= 0; i--) {
                Screen screen = screens.get(i);
                // isFinishing catches activities that called finish(); isDestroyed catches those
                // already torn down elsewhere.
                if (!screen.activity().isFinishing() && !screen.activity().isDestroyed()) continue;
                changed = true;
                try {
                    close(screen);
                } catch (Throwable t) {
                    error(t);
                }
            }
            return changed;
        }

        private void close(Screen screen) {
            // Must be computed before removal, because afterwards top() would name the screen
            // below.
            boolean wasTop = top() == screen;
            screens.remove(screen);
            Activity activity = screen.activity();
            // An already destroyed activity is only dropped from the stack; no lifecycle calls or
            // result handoff run for it.
            if (activity.isDestroyed()) return;
            if (!screen.paused) screen.controller.pause();
            if (wasTop && !screens.isEmpty()) {
                Screen back = top();
                // Only screens opened by launch carry an intent; the host has none.
                if (screen.intent != null) {
                    try { // only an activity started for a result has one to receive
                        // The result code and data that the closing activity set through setResult
                        // go to the activity now on top.
                        shadowOf(back.activity()).receiveResult(screen.intent, shadowOf(activity).getResultCode(),
                                shadowOf(activity).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started without a request code: nothing to deliver
                    }
                }
                // The revealed activity is restarted and resumed before the closed one stops and
                // is destroyed, following Android's order.
                if (back.stopped) back.controller.restart();
                if (back.paused) back.controller.resume();
                back.paused = back.stopped = false;
            }
            if (!screen.stopped) screen.controller.stop();
            screen.controller.destroy();
        }

        private static List<String> readLines(String file) throws Exception {
            // A file path is read whole as UTF-8; "-" reads standard input to its end.
            if (!"-".equals(file)) return Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8);
            List<String> lines = new ArrayList<>();
            try (Reader in = new InputStreamReader(System.in, StandardCharsets.UTF_8);
                 BufferedReader reader = new BufferedReader(in)) {
                for (String line; (line = reader.readLine()) != null; ) lines.add(line);
            }
            return lines;
        }

        /**
         * Searches the class and then its superclasses for a declared field of that name, private
         * ones included; the first match wins, and a name found nowhere throws
         * NoSuchFieldException.
         */
        private static Object field(Object target, String name) throws Exception {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(target);
                } catch (NoSuchFieldException next) {
                    // look in the superclass
                }
            }
            throw new NoSuchFieldException(name + " in " + target.getClass().getName());
        }

        private static String oneLine(CharSequence text) {
            // Trims the text and writes line breaks as a literal backslash-n so every printed item
            // stays on one line; null becomes an empty string.
            return text == null ? "" : text.toString().trim().replace("\n", "\\n");
        }

        private static void sleep(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it.
                Thread.currentThread().interrupt();
            }
        }

        private void error(Throwable t) {
            // Reports the innermost cause's toString, prints its stack trace and counts it.
            Throwable root = rootCause(t);
            error(String.valueOf(root));
            root.printStackTrace();
        }

        private void error(String message) {
            // Every ERROR line from the session passes through here, so errors always matches the
            // number of lines printed.
            errors++;
            System.out.println("ERROR " + message);
            // Flushed at once so the line lands in order among the other output.
            System.out.flush();
        }
    }

    /**
     * Robolectric's WebView records loadUrl but loads nothing: this plays the loading for the SDK's web views. A newly
     * loaded URL goes into the view's history; each new URL (or reload, back, forward) is fetched from its server; the page then finishes, or fails first (a
     * failed connection or an HTTP error status), on the WebViewClient the SDK installed. A page's meta refresh
     * navigates on, asking the client first, as a link would.
     */
    public static final class WebPlay {
        /**
         * loaded remembers each view's last loadUrl argument so a new one can be spotted; played
         * remembers the state key that was last played. Weak keys let views that are no longer
         * referenced drop out of both maps.
         */
        private static final Map<WebView, String> loaded = new WeakHashMap<>();
        private static final Map<WebView, String> played = new WeakHashMap<>();
        /**
         * Captures the URL of a meta refresh tag written exactly as http-equiv="refresh"
         * content="N;url=...", with double quotes and that attribute order; other spellings do not
         * match.
         */
        private static final Pattern REFRESH = Pattern.compile("http-equiv=\"refresh\" content=\"\\d+;url=([^\"]*)\"");

        /** Plays every web view of MiHoYoWebview's dialogs; true when one was played. */
        public static boolean playAll() {
            boolean any = false;
            try {
                // Reads the SDK class's static dialogs map and each dialog's webView field
                // reflectively; a missing field becomes an IllegalStateException that is thrown
                // out of settle.
                Field field = MiHoYoWebview.class.getDeclaredField("dialogs");
                field.setAccessible(true);
                // The values are copied first, since playing runs client callbacks that may change
                // the map.
                for (Object dialog : new ArrayList<>(((Map<?, ?>) field.get(null)).values())) {
                    Field view = dialog.getClass().getDeclaredField("webView");
                    view.setAccessible(true);
                    any |= play((WebView) view.get(dialog));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return any;
        }

        public static boolean play(WebView view) {
            ShadowWebView web = shadowOf(view);
            String last = web.getLastLoadedUrl();
            // put returns the previous URL, so a loadUrl argument that differs from the last one
            // seen is pushed into history once; repeating the same URL adds nothing.
            if (last != null && !last.equals(loaded.put(view, last))) web.pushEntryToHistory(last);
            String url = view.getUrl();
            // The key joins the URL with the counts of reload, back and forward calls, so any of
            // those makes the same URL play again; for example, "u 0 0 0" becomes "u 1 0 0" after
            // one reload.
            String key = url + " " + web.getReloadInvocations() + " " + web.getGoBackInvocations() + " " + web.getGoForwardInvocations();
            // Nothing plays when there is no URL, after destroy, or when nothing has changed since
            // the last play.
            if (url == null || web.wasDestroyCalled() || key.equals(played.get(view))) return false;
            played.put(view, key);
            WebViewClient client = web.getWebViewClient();
            // The callbacks follow a browser's order: started, then an error if there is one, then
            // finished, then progress at 100.
            client.onPageStarted(view, url, null);
            String body = "";
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int status = connection.getResponseCode();
                // For statuses of 400 and above the body comes from the error stream, which may be
                // null, leaving the body empty.
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                if (in != null) try (InputStream stream = in) {
                    body = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
                }
                // A 404 maps to file-not-found and every other error status to unknown; the page
                // still finishes afterwards.
                if (status >= 400) client.onReceivedError(view, status == 404 ? WebViewClient.ERROR_FILE_NOT_FOUND
                        : WebViewClient.ERROR_UNKNOWN, "HTTP " + status, url);
            } catch (IOException e) {
                // A connection failure reports ERROR_CONNECT with the exception's text, leaves the
                // body empty and still finishes the page.
                client.onReceivedError(view, WebViewClient.ERROR_CONNECT, String.valueOf(e), url);
            }
            client.onPageFinished(view, url);
            if (web.getWebChromeClient() != null) web.getWebChromeClient().onProgressChanged(view, 100);
            Matcher refresh = REFRESH.matcher(body);
            if (refresh.find()) {
                // Decodes the four HTML entities the attribute may carry; &amp; is handled last,
                // so "&amp;lt;" becomes "&lt;" and not "<".
                String next = refresh.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
                // The client can take over the navigation by returning true; otherwise the view
                // loads the new URL, and a later play picks it up as a new page.
                if (!client.shouldOverrideUrlLoading(view, next)) view.loadUrl(next);
            }
            return true;
        }
    }
}
