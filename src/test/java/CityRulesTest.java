/*
 * Runs City.main in-process on a temporary map file, with stdout and stderr captured: stdout
 * carries the score and stderr the log and errors. Moves come either from a temporary -check file
 * or from a child process started by -exec. Each tick block gives a move count and then that many
 * car-and-direction lines, and a count of 0 ends the run. Breaking a rule must score 0.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs City.main on a 3 by 3 map: garage 0 at (0,0) holds cars 0 and 1 for workplace 0 at (0,2),
 * garage 1 at (2,0) holds car 2 for workplace 1 at (2,2); the middle column is road.
 */
class CityRulesTest {

    /**
     * After the size and the rows come the car count and one line per car: garage, workplace, and
     * a value that the scores multiply by one more than the car's arrival tick.
     */
    private static final String MAP = "3\nG*W\n-*-\nG*W\n3\n0 0 2\n0 0 3\n1 1 4\n";

    /**
     * Captured when the test instance is built, before setUp replaces the streams, so tearDown can
     * restore them.
     */
    private final PrintStream realErr = System.err;
    private final PrintStream realOut = System.out;
    private ByteArrayOutputStream fakeErr;
    private ByteArrayOutputStream fakeOut;
    private File mapFile;

    @BeforeEach
    void setUp() throws IOException {
        System.setErr(new PrintStream(fakeErr = new ByteArrayOutputStream()));
        System.setOut(new PrintStream(fakeOut = new ByteArrayOutputStream()));
        mapFile = File.createTempFile("map", ".txt");
        Files.writeString(mapFile.toPath(), MAP);
    }

    @AfterEach
    void tearDown() {
        System.setErr(realErr);
        System.setOut(realOut);
        mapFile.delete();
    }

    /**
     * Clears both buffers first, so stdout holds only this run's score and stderr only this run's
     * log.
     */
    private String check(String moves) throws IOException {
        File movesFile = File.createTempFile("moves", ".txt");
        try {
            Files.writeString(movesFile.toPath(), moves);
            fakeOut.reset();
            fakeErr.reset();
            City.main(new String[]{"-check", movesFile.getPath(), "-novis", "-map", mapFile.getPath()});
            return fakeOut.toString().trim();
        } finally {
            movesFile.delete();
        }
    }

    @Test
    public void CheckBringsEveryCarHome() throws IOException {
        // Car 0 and car 2 arrive in tick 1 (2 * 2 + 4 * 2), car 1 in tick 2 (3 * 3).
        Assertions.assertEquals("21", check("2\n0 >\n2 >\n3\n0 >\n1 >\n2 >\n1\n1 >\n0\n"));
        Assertions.assertTrue(fakeErr.toString().contains("Step = 3"));
    }

    @Test
    public void SeedIsAcceptedAfterAMapRun() throws IOException {
        // City.main runs twice in one JVM, and the options of this -map run must not be taken as
        // clashing with -seed in the second run.
        check("0\n");
        City.main(new String[]{"-generate", "stdout", "-seed", "1"});
        Assertions.assertFalse(fakeErr.toString().contains("can not be used together"), fakeErr.toString());
    }

    @Test
    public void RuleErrorsScoreZero() throws IOException {
        // Besides the bad character x, the cases are: car 0 drives into the '-' cell, cars 0 and 2
        // both enter (1,1), car 0 ends on workplace 1, car 1 leaves garage 0 ahead of car 0, car 0
        // moves twice in one tick, and car 0 leaves row 0 upwards.
        String[][] cases = {
                {"1\n0 v\n", "There is a ditch"},
                {"2\n0 >\n2 >\n2\n0 v\n2 ^\n", "ERROR: Cars crashed at (1,1)"},
                {"1\n0 >\n1\n0 v\n1\n0 v\n1\n0 >\n", "This is not the car destination"},
                {"1\n1 >\n", "There is an another car."},
                {"2\n0 >\n0 >\n", "ERROR: car index moved this tick."},
                {"1\n0 x\n", "Not a direction (^<>v) character : x"},
                {"1\n0 ^\n", "ERROR: unable to move car out from city"},
        };
        for (String[] c : cases) {
            Assertions.assertEquals("0", check(c[0]), c[1]);
            Assertions.assertTrue(fakeErr.toString().contains(c[1]), fakeErr.toString());
        }
    }

    @Test
    public void ExecRunsTheStandInSolution() {
        City.main(new String[]{"-exec", "java stubs/Solution.java", "-novis", "-map", mapFile.getPath()});
        // One car at a time, two moves each: arrivals in ticks 1, 3 and 5 give 2 * 2 + 3 * 4 + 4 * 6.
        Assertions.assertEquals("40", fakeOut.toString().trim(), fakeErr.toString());
    }

    @Test
    public void ExecDrainsAndStopsTheSolution() throws Exception {
        File script = File.createTempFile("solution", ".sh"), pid = File.createTempFile("pid", ".txt");
        try {
            // A full stderr pipe must not stall the run.
            Files.writeString(script.toPath(), "head -c 70000 /dev/zero | tr '\\0' x >&2\n"
                    + "printf '2\\n0 >\\n2 >\\n3\\n0 >\\n1 >\\n2 >\\n1\\n1 >\\n0\\n'\n");
            // The 70000 bytes exceed a common 64 KiB pipe buffer, so the child blocks unless its
            // stderr is read while its stdout is; the preemptive 20-second timeout turns such a
            // hang into a failure.
            Assertions.assertTimeoutPreemptively(Duration.ofSeconds(20), () -> City.main(
                    new String[]{"-exec", "sh " + script.getPath(), "-novis", "-map", mapFile.getPath()}));
            Assertions.assertEquals("21", fakeOut.toString().trim(), fakeErr.toString());
            // A solution that fails a move is stopped, not left running.
            Files.writeString(script.toPath(), "echo $$ > " + pid.getPath() + "\necho 1\necho 0 x\nexec sleep 30\n");
            // exec makes sleep keep the shell's process id, so the recorded id is the process that
            // must be ended after the bad move x.
            City.main(new String[]{"-exec", "sh " + script.getPath(), "-novis", "-map", mapFile.getPath()});
            // An empty handle means the process already exited; otherwise onExit must finish
            // within 5 seconds, or get throws and the test fails.
            Optional<ProcessHandle> left = ProcessHandle.of(Long.parseLong(Files.readString(pid.toPath()).trim()));
            if (left.isPresent())
                left.get().onExit().get(5, TimeUnit.SECONDS);
        } finally {
            script.delete();
            pid.delete();
        }
    }
}
