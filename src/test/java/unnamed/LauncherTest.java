package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherTest {

    /** The launcher's end of a start whose licence was refused, in a JVM of its own: args[0] is its lock file. */
    public static void main(String[] args) {
        Launcher.lockFile = new File(args[0]);
        new Launcher().handleResult(RunResult.LICENCE_REJECTED);
    }

    @Test
    void refusedStartReleasesItsLockAndExitsWithTheRefusalsCode(@TempDir Path home) throws Exception {
        Path lock = Files.createFile(home.resolve("start.lock"));
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        StringBuilder classPath = new StringBuilder(System.getProperty("java.class.path"));
        if (LauncherTest.class.getClassLoader() instanceof URLClassLoader) {
            for (URL url : ((URLClassLoader) LauncherTest.class.getClassLoader()).getURLs()) {
                classPath.append(File.pathSeparator).append(Paths.get(url.toURI()));
            }
        }
        Process process = new ProcessBuilder(java, "-Djava.awt.headless=true", "-Duser.home=" + home,
                "-cp", classPath.toString(), LauncherTest.class.getName(), lock.toString())
                .redirectErrorStream(true).redirectOutput(home.resolve("out.txt").toFile()).start();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(RunResult.LICENCE_REJECTED.ordinal(), process.exitValue());
        assertFalse(Files.exists(lock));
    }
}
