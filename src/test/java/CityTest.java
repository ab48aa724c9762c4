/*
 * Tests City's argument parsing and run outcomes by calling City.main with stdout and stderr
 * captured in byte buffers. The private static fields runWhat, seed and execCommand are then read
 * by reflection. parseParameters resets all of them on each call, so each test sees only its own
 * arguments. Check tests replay move logs written to temporary files, and since they pass no
 * -novis they run in VIS_OUTPUT_CHECK and open a Swing window.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CityTest {
    
    /**
     * The real streams are saved before setUp replaces them, so tearDown can restore them.
     */
    private PrintStream realErr = System.err;
    private PrintStream realOut = System.out;
    private ByteArrayOutputStream fakeErr;
    private ByteArrayOutputStream fakeOut;
    
    @BeforeEach
    void setUp() {
        //Capture err and out streams
        System.setErr(new PrintStream(fakeErr = new ByteArrayOutputStream()));
        System.setOut(new PrintStream(fakeOut = new ByteArrayOutputStream()));
        
    }
    
    @AfterEach
    void tearDown() {
        System.setErr(realErr);
        System.setOut(realOut);
    }
    /**
     * Returns runWhat's enum ordinal, or 0 when no field of that name exists.
     */
    private int getRunState() {
        
        return Arrays
                .stream(City.class.getDeclaredFields())
                .filter(f -> f.getName().equals("runWhat"))
                .findAny()
                .map(f -> {
                    try {
                        f.setAccessible(true);
                        return ((Enum<?>) f.get(null)).ordinal();
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                })
                .orElse(0);
    }
    
    /**
     * Returns the parsed or random seed, or -1 when no field of that name exists.
     */
    private int getSeed() {
        
        return Arrays
                .stream(City.class.getDeclaredFields())
                .filter(f -> f.getName().equals("seed"))
                .findAny()
                .map(f -> {
                    try {
                        f.setAccessible(true);
                        return (int) f.get(null);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                })
                .orElse(-1);
    }
    
    private String getExeCommand() {
        
        return Arrays
            .stream(City.class.getDeclaredFields())
            .filter(f -> f.getName().equals("execCommand"))
            .findAny()
            .map(f -> {
                try {
                    f.setAccessible(true);
                    return (String)f.get(null);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            })
            .orElse(null);
    }
    
    @Test
    public void EmptyCommandLineArgTest() {
        // With no arguments execCommand stays null, so parsing fails and main prints 0.
        City.main(new String[0]);
        Assertions.assertEquals("0", fakeOut.toString().trim());
        Assertions.assertTrue(fakeErr.toString().contains("ERROR:"));
    }
    
    @Test
    public void ExecCommandLineArgTest() {
        String command = "some not working command";
        int seed = 1012;
        
        // Expects the command not to start, so runTest returns -1. -novis gives ordinal 1
        // (NO_VIS_EXEC).
        City.main(new String[]{"-exec", command, "-novis", "-seed", Integer.toString(seed)});
    
        Assertions.assertEquals(1, getRunState());
        Assertions.assertEquals(command, getExeCommand());
        Assertions.assertEquals(seed, getSeed());
        assert fakeErr.toString().contains("ERROR: Unable to execute your solution using the provided command: " + command + ".");
        Assertions.assertEquals("0", fakeOut.toString().trim());
    }
    
    @Test
    public void GenerateCommandLineArgTest() throws IOException {
        File tempFile = File.createTempFile("somePrefix", "someSuffix.tmp");
        try {
            int seed = 0;
    
            City.main(new String[]{"-generate", tempFile.getPath(), "-seed", Integer.toString(seed)});
            
            // Ordinal 2 is MAP_GENERATE; the file must be non-empty, and stdout shows 0 because
            // generate mode returns -1.
            Assertions.assertEquals(2, getRunState());
            Assertions.assertEquals(tempFile.getPath(), getExeCommand());
            Assertions.assertEquals(seed, getSeed());
            Assertions.assertEquals("0", fakeOut.toString().trim());
            Assertions.assertFalse(Files.readAllLines(tempFile.toPath()).isEmpty());
        } finally {
            if(!tempFile.delete())
                tempFile.deleteOnExit();
        }
    }
    
    @Test
    public void CheckCommandLineArgTest() throws IOException {
    
        File tempFile = File.createTempFile("somePrefix", "someSuffix.tmp");
        try {
            try(FileOutputStream fos = new FileOutputStream(tempFile)) {
                // A log of just "0" ends at once with no moves, so cars stay unarrived and stderr
                // holds only that message.
                fos.write( "0\n".getBytes());
            }
            int seed = 10;
        
            City.main(new String[]{"-check", tempFile.getPath(), "-seed", Integer.toString(seed)});
        
            Assertions.assertEquals(3, getRunState());
            Assertions.assertEquals(tempFile.getPath(), getExeCommand());
            Assertions.assertEquals(seed, getSeed());
            Assertions.assertEquals("0", fakeOut.toString().trim());
            Assertions.assertEquals("Some cars doesn't arrived.", fakeErr.toString().trim());
        }
        finally {
            if(!tempFile.delete())
                tempFile.deleteOnExit();
        }
    
    }
    
    @Test
    public void GuiTest() throws IOException, InterruptedException {
    
        File tempFile = File.createTempFile("somePrefix", "someSuffix.tmp");
        try {
            try(FileOutputStream fos = new FileOutputStream(tempFile)) {
                // Each block is a move count followed by that many "id direction" lines, giving
                // four ticks here. -delay 1000 keeps every tick on screen for a second.
                fos.write( "1\n0 ^\n2\n0 >\n1 ^\n2\n1 ^\n2 ^\n2\n1 v\n2 ^\n".getBytes());
            }
            int seed = 20;
        
            City.main(new String[]{"-check", tempFile.getPath(), "-delay", "1000", "-seed", Integer.toString(seed)});
        
            Assertions.assertEquals(3, getRunState());
            Assertions.assertEquals(tempFile.getPath(), getExeCommand());
            Assertions.assertEquals(seed, getSeed());
            Assertions.assertEquals("0", fakeOut.toString().trim());
    
        }
        finally {
            if(!tempFile.delete())
                tempFile.deleteOnExit();
        }
    
    }
    
}
