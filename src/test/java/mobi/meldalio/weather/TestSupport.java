package mobi.meldalio.weather;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.StandInServer;

/** What the tests share: the stand-in servers, waiting for background work, fresh singletons. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in servers (once) and points the app's hosts at them. */
    public static String startServers() {
        try {
            return StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and lets background threads work until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * Clears the app's singletons (static fields holding an instance of their own class), which
     * would otherwise keep the previous test's application context, database and settings.
     */
    public static void resetSingletons() {
        // Every singleton field is found first, then all are cleared: reaching a field loads its
        // class, whose static set-up may need another singleton (the photo service reads the
        // weather config), so none is cleared before all classes are set up.
        List<Field> singletons = new ArrayList<>();
        Path root = Paths.get("src/main/java");
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(p -> p.toString().endsWith(".java")).forEach(p -> {
                String name = root.relativize(p).toString().replace(File.separatorChar, '.');
                collect(name.substring(0, name.length() - 5), singletons);
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (Field field : singletons) {
            try {
                field.set(null, null);
            } catch (Throwable ignored) {
                // a field the class keeps to itself
            }
        }
        // A tap on a throttled button shuts them all until a reset posted to the main looper runs;
        // work still queued when a test ends is dropped, so they are opened again here.
        try {
            Field ready = Class.forName("click.ThrottledClickListener").getDeclaredField("ready");
            ready.setAccessible(true);
            ready.setBoolean(null, true);
        } catch (Throwable ignored) {
            // not in the build
        }
    }

    private static void collect(String className, List<Field> singletons) {
        Class<?> type;
        try {
            type = Class.forName(className, false, TestSupport.class.getClassLoader());
        } catch (Throwable notInBuild) {
            return;
        }
        for (Field field : type.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == type) {
                try {
                    field.setAccessible(true);
                    field.get(null);
                    singletons.add(field);
                } catch (Throwable ignored) {
                    // a field the class keeps to itself
                }
            }
        }
    }
}
