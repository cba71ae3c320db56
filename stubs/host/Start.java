/*
 * The start: runs the widget under Robolectric, which plays Android here, with Launcher as the
 * host, and exits with its result. Usage: Start <weather data file>.
 */
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {
    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: Start <weather data file>");
            System.exit(2);
        }
        System.setProperty("weather.data", args[0]);
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric leaves a thread running that would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
