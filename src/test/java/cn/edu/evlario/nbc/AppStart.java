package cn.edu.evlario.nbc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import io.rong.callkit.util.SPUtils;
import stubserver.PlatformServer;

/**
 * The README's start command: `mvn -q test -Dtest=AppStart -Dsteps="..."`. Starts the app as
 * Android would (its Application, then the launcher activity), runs the given steps, and after
 * each prints the activity shown and its visible texts and saves a PNG under target/screens/.
 * It first starts the school platform's server stand-in and points the "ipAddress" setting at it.
 * Steps, separated by ';': type ID TEXT | click ID-OR-TEXT | back | wait MILLIS.
 * Not a test: its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The school platform's server stand-in, and the app's server setting pointing at it.
        PlatformServer server = PlatformServer.start(0);
        SPUtils.put(RuntimeEnvironment.getApplication(), "ipAddress", server.baseUrl());
        Screen screen = Screen.launch();
        int n = 0;
        report(screen, n++, "start");
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            String[] p = step.split("\\s+", 3);
            switch (p[0]) {
                case "type": screen.type(p[1], p.length > 2 ? p[2] : ""); break;
                case "click": screen.click(step.substring(6).trim()); break;
                case "back": screen.back(); break;
                case "wait": screen.waitFor(Long.parseLong(p[1])); break;
                default: throw new IllegalArgumentException("unknown step: " + step);
            }
            screen.waitFor(300);
            report(screen, n++, step);
        }
        server.stop();
    }

    private static void report(Screen screen, int n, String step) throws Exception {
        File png = screen.save(new File("target/screens/screen-" + n + ".png"));
        System.out.println("== after: " + step);
        System.out.println("activity: " + screen.activity().getClass().getName());
        System.out.println("texts: " + screen.texts());
        System.out.println("screenshot: " + png.getPath());
    }
}
