package com.GALRIVIK.unitylib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.mm.opensdk.openapi.WeChatStandIn;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import server.GameServer;

/**
 * Plays Unity's part: starts the game-server stand-in, launches MainActivity under Robolectric,
 * then makes the calls of a text file the way Unity's AndroidJavaObject makes them, one a line:
 * "<field of MainActivity, or a class name for a static> <method> <args...>" (blank lines and
 * lines starting with # are skipped). Every UnitySendMessage is printed by the Unity stand-in.
 * The file is the first argument, or the system property unity.calls. The device has WeChat: the
 * entry activities WeChat opens with its answers (<app package>.wxapi.*) are started as Android
 * would start them.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("unity.calls", args[0]);
        }
        Result result = JUnitCore.runClasses(UnityExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        GameServer.start();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WeChatStandIn.WECHAT_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("unity.calls")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+");
            call(activity, words[0], words[1], Arrays.copyOfRange(words, 2, words.length));
            settle();
        }
    }

    private static void call(MainActivity activity, String receiver, String name, String[] args) throws Exception {
        Object target = null;
        Class<?> type;
        try {
            Field field = MainActivity.class.getDeclaredField(receiver);
            field.setAccessible(true);
            target = field.get(activity);
            type = target.getClass();
        } catch (NoSuchFieldException e) {
            type = Class.forName(receiver);
        }
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length
                    && (target != null || Modifier.isStatic(method.getModifiers()))) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(args[i], types[i]);
                }
                method.invoke(target, values);
                return;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + args.length + " arguments");
    }

    private static Object convert(String text, Class<?> type) {
        if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == long.class) {
            return Long.parseLong(text);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(text);
        } else if (type == float.class) {
            return Float.parseFloat(text);
        } else if (type == double.class) {
            return Double.parseDouble(text);
        }
        return text;
    }

    /**
     * Runs the main looper until the answers have come: one second without a new message once one
     * has come, at most ten seconds.
     */
    private static void settle() throws Exception {
        long start = System.currentTimeMillis();
        int count = UnityPlayer.sentMessages().size();
        long lastChange = -1;
        while (System.currentTimeMillis() - start < 10000) {
            ShadowLooper.idleMainLooper();
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && started.getComponent().getClassName().contains(".wxapi.")) {
                    Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
                }
            }
            int now = UnityPlayer.sentMessages().size();
            if (now != count) {
                count = now;
                lastChange = System.currentTimeMillis();
            } else if (lastChange > 0 && System.currentTimeMillis() - lastChange > 1000) {
                return;
            }
            Thread.sleep(20);
        }
    }
}
