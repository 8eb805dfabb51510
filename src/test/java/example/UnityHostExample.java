package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaRen.support.http.OkhttpHelper;
import com.landaren.torvinor.TorviNorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.RedirectInterceptor;
import standin.server.SdkServer;

/**
 * Does the host's part, as Unity would: the app starts with its ComboApplication, the game's
 * TorviNorActivity is launched, then each line of the calls file (-Dcalls=...) is made as the
 * static call Unity's AndroidJavaClass.CallStatic makes: "class method arg...". An argument is a
 * word, a "quoted string", a JSON object or array, or "null"; an interface argument gets a proxy
 * that prints each call it receives. Lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        SdkServer server = SdkServer.start();
        try {
            Activity activity = Robolectric.buildActivity(TorviNorActivity.class).setup().get();
            OkhttpHelper.addInterceptor(new RedirectInterceptor(server.port()));
            // Lines are read as UTF-8; without the calls property, new File(null) throws
            // NullPointerException.
            for (String line : Files.readAllLines(new File(System.getProperty("calls")).toPath(), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
                System.out.println("unity -> " + line);
                // Void methods return null, so they print no reply line.
                Object ret = call(tokens(line));
                if (ret != null) System.out.println("unity <- " + ret);
                settle();
                printDevice(activity);
            }
        } finally {
            // The server is stopped even when a call or a file read throws.
            server.stop();
        }
    }

    /**
     * Runs the main looper until the SDK's background requests have answered.
     */
    private static void settle() throws InterruptedException {
        // Ten rounds of idling and 50 ms sleeps give background replies about half a second; a
        // reply that arrives later is handled by a later line's settle.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * "[]" is how an empty list prints, so no line appears until a notification is shown.
     */
    private static String notifications = "[]";
    /**
     * Compared by identity, so a request is printed once, however many later calls see it as the
     * last one.
     */
    private static ShadowActivity.PermissionsRequest permissionsRequest;

    /**
     * Prints what the device got from the last call: activities started, the notifications shown
     * when they changed, and a permission asked for.
     */
    private static void printDevice(Activity activity) {
        // Drains every intent started since the last line, each opened as a screen.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("device: start " + intent.toUri(0));
            printScreen(activity, intent);
        }
        List<String> shown = new ArrayList<>();
        for (StatusBarNotification n : activity.getSystemService(NotificationManager.class).getActiveNotifications()) {
            // Each entry is the notification's id and title; a missing title prints as null.
            shown.add(n.getId() + " " + n.getNotification().extras.getString(Notification.EXTRA_TITLE));
        }
        if (!shown.toString().equals(notifications)) System.out.println("device: notifications " + shown);
        notifications = shown.toString();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != permissionsRequest) {
            System.out.println("device: asks for " + Arrays.toString(request.requestedPermissions) + " code " + request.requestCode);
        }
        permissionsRequest = request;
    }

    /**
     * Opens a screen of the SDK that a call started, as the device would, and prints the texts it shows.
     */
    private static void printScreen(Activity host, Intent intent) {
        // Intents without a component or aimed at another package, such as a settings page, are
        // only printed, not opened.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(host.getPackageName())) return;
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            List<String> texts = new ArrayList<>();
            texts(Robolectric.buildActivity(screen, intent).setup().get().getWindow().getDecorView(), texts);
            if (!texts.isEmpty()) System.out.println("device: shows " + texts);
        } catch (ClassNotFoundException e) {
            System.out.println("device: no screen " + intent.getComponent().getClassName());
        }
    }

    private static void texts(View view, List<String> texts) {
        // Only visible, non-empty TextViews count, buttons included, in depth-first order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * Token 0 names the class and token 1 the method, and the rest are arguments; the first public
     * static method with that name and argument count is used, and getMethods gives no fixed order
     * between overloads of equal count.
     */
    private static Object call(List<String> tokens) throws Exception {
        Class<?> clazz = Class.forName(tokens.get(0));
        List<String> args = tokens.subList(2, tokens.size());
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(tokens.get(1)) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), method.getParameterTypes()[i]);
                }
                return method.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(tokens.get(0) + "." + tokens.get(1) + " with " + args.size() + " arguments");
    }

    private static Object convert(String arg, Class<?> type) {
        // An interface parameter always gets a proxy, whatever its token says. Object's methods
        // such as toString and equals go to the token string, and every other call is printed and
        // returns null.
        if (type.isInterface()) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
                if (method.getDeclaringClass() == Object.class) return method.invoke(arg, a);
                System.out.println("unity proxy " + type.getSimpleName() + "." + method.getName()
                        + (a == null ? "()" : Arrays.toString(a)));
                return null;
            });
        }
        // "null" gives null for any reference parameter, a String included, but is parsed as a
        // number or boolean for primitives.
        if (arg.equals("null") && !type.isPrimitive()) return null;
        if (type == int.class || type == Integer.class) return Integer.parseInt(arg);
        if (type == long.class || type == Long.class) return Long.parseLong(arg);
        if (type == float.class || type == Float.class) return Float.parseFloat(arg);
        if (type == double.class || type == Double.class) return Double.parseDouble(arg);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(arg);
        // Any other type gets the token as it is, which is how a JSON object or array reaches a
        // String parameter.
        return arg;
    }

    private static List<String> tokens(String line) {
        List<String> tokens = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            int start = i;
            // Braces and brackets are counted outside strings, so {"a":"}"} x gives the token
            // {"a":"}"} and then x; an unbalanced token runs to the end of the line.
            if (c == '{' || c == '[') {
                int depth = 0;
                boolean inString = false;
                for (; i < line.length(); i++) {
                    char d = line.charAt(i);
                    if (inString) {
                        // Skips the escaped character so an escaped quote does not end the string.
                        if (d == '\\') i++;
                        else if (d == '"') inString = false;
                    } else if (d == '"') {
                        inString = true;
                    } else if (d == '{' || d == '[') {
                        depth++;
                    } else if ((d == '}' || d == ']') && --depth == 0) {
                        i++;
                        break;
                    }
                }
                tokens.add(line.substring(start, i));
            } else if (c == '"') {
                StringBuilder sb = new StringBuilder();
                // A backslash makes the next character literal: "a\"b" gives a"b, and \n gives the
                // letter n.
                for (i++; i < line.length() && line.charAt(i) != '"'; i++) {
                    if (line.charAt(i) == '\\' && i + 1 < line.length()) i++;
                    sb.append(line.charAt(i));
                }
                // Steps past the closing quote; an unclosed string runs to the end of the line.
                i++;
                tokens.add(sb.toString());
            } else {
                while (i < line.length() && !Character.isWhitespace(line.charAt(i))) i++;
                tokens.add(line.substring(start, i));
            }
        }
        return tokens;
    }
}
