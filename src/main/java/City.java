/*
 * Runs a grid-city car simulation in one of three modes chosen on the command line: start an
 * external solution process, write a generated map, or replay a recorded move log. parseParameters
 * must run first, because it fills the static fields that runTest reads. runTest builds the Map
 * from a seed or reads it through MapSerializer, and sends its serialized text to the solution or
 * to the output file. It then reads tick blocks of moves, checking each one against per-cell
 * deques of car ids and adding to the score. main prints exactly one number on stdout: the score
 * when every car arrived, otherwise 0. In the visual modes a Swing Drawer repaints the grid after
 * each tick.
 */
import java.awt.image.BufferStrategy;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.SwingUtilities;

public class City
{
    /**
     * Tests read runWhat's ordinal by reflection (1 is NO_VIS_EXEC, 2 is MAP_GENERATE, 3 is
     * VIS_OUTPUT_CHECK), so reordering these constants breaks them.
     */
    private enum RunWhat {
        VIS_EXEC,
        NO_VIS_EXEC,
        MAP_GENERATE,
        VIS_OUTPUT_CHECK,
        OUTPUT_CHECK;
        boolean needVis() { return this == VIS_EXEC || this == VIS_OUTPUT_CHECK; }
    }
    
    /**
     * Holds the process command for -exec, the output file or "stdout" for -generate, and the
     * input file or "stdin" for -check. Because it is non-null once any of these is given, it also
     * detects that two of them were combined.
     */
    private static String execCommand;
    private static String mapFile;
    /**
     * Milliseconds slept after each painted tick in the visual modes.
     */
    static int delay;
    private static int seed;
    private static RunWhat runWhat;
    
    /**
     * Resets every static setting to its default on each call, so repeated calls start fresh, then
     * applies the arguments left to right. Returns false when the program should stop, after -help
     * or any error, and true when runTest may run.
     */
    private static boolean parseParameters(String [] args) {
        runWhat = RunWhat.VIS_EXEC;
        execCommand = null;
        mapFile = null;
        seed = new Random().nextInt();
        delay = 100;
        boolean seedSet = false;
        
        for (int i = 0; i < args.length; i++) {
            // Collapses any run of leading dashes into one, so "--seed" and "---seed" both match
            // the "-seed" case.
            args[i] = args[i].replaceAll("^-+","-");
            switch (args[i]) {
                case "-help":
                    System.err.println("-help");
                    System.err.println("-exec <runnable file command>");
                    System.err.println("-novis");
                    System.err.println("-generate < file name/stdout>");
                    System.err.println("-check < file name/stdin>");
                    System.err.println("-delay <vis delay in ms>");
                    System.err.println("-map < file name/stdin>");
                    System.err.println("-seed <number>");
                    System.err.println();
                    System.err.println("Example: java -jar grandprix_city.jar -exec ./a.out -novis -seed 1001");
                    System.err.println("Example: java -jar grandprix_city.jar -generate mapFile.txt");
                    System.err.println("Example: java -jar grandprix_city.jar -exec ./a.out -map mapFile.txt -delay 200");
                    System.err.println("Example: java -jar grandprix_city.jar -check stdin -seed 1001");
                    return false;
                case "-exec":
                    // The pre-increment both checks that a value follows the flag and moves past
                    // it, so the value is never read as a flag of its own.
                    if (args.length == ++i) {
                        System.err.println("ERROR: -exec argument need a parameter!");
                        return false;
                    }
                    // -exec, -generate and -check all set execCommand, so a second one of them, or
                    // a repeated one, is rejected here.
                    if (execCommand != null) {
                        System.err.println("ERROR: -check -exec -generate parameters can not be used together!");
                        return false;
                    }
                    execCommand = args[i];
                    break;
                case "-novis":
                    // Handles -novis given after -check; the -check case handles -novis given before it.
                    if(runWhat == RunWhat.VIS_EXEC)
                        runWhat = RunWhat.NO_VIS_EXEC;
                    if (runWhat == RunWhat.VIS_OUTPUT_CHECK)
                        runWhat = RunWhat.OUTPUT_CHECK;
                    break;
                case "-generate":
                    if(args.length == ++i) {
                        System.err.println("ERROR: -generate argument need a file parameter!");
                        return false;
                    }
                    if(execCommand != null) {
                        System.err.println("ERROR: -check -exec -generate parameters can not be used together!");
                        return false;
                    }
                    runWhat = RunWhat.MAP_GENERATE;
                    execCommand = args[i];
                    break;
                case "-check":
                    if(args.length == ++i) {
                        System.err.println("ERROR: -check argument need a file parameter!");
                        return false;
                    }
                    if(execCommand != null) {
                        System.err.println("ERROR: -check -exec -generate parameters can not be used together!");
                        return false;
                    }
                    // Keeps a -novis given earlier: NO_VIS_EXEC becomes OUTPUT_CHECK, and any
                    // other state becomes the visual check.
                    runWhat = runWhat == RunWhat.NO_VIS_EXEC? RunWhat.OUTPUT_CHECK : RunWhat.VIS_OUTPUT_CHECK;
                    execCommand = args[i];
                    break;
                case "-delay":
                    Scanner scanner = null;
                    // Short-circuiting means the Scanner is only built when a value exists.
                    // hasNextInt then rejects non-numbers such as "-delay abc". The -seed case
                    // below reuses this same switch-scoped variable.
                    if(args.length == ++i || !(scanner = new Scanner(args[i])).hasNextInt()) {
                        System.err.println("ERROR: -delay argument need a number parameter!");
                        return false;
                    }
                    delay = scanner.nextInt();
                    break;
                case "-seed":
                    if(args.length == ++i || !(scanner = new Scanner(args[i])).hasNextInt()) {
                        System.err.println("ERROR: -seed argument need a number parameter!");
                        return false;
                    }
                    // -map and -seed exclude each other in either order: this covers -map given
                    // first, and the -map case covers -seed given first through seedSet.
                    if(mapFile != null) {
                        System.err.println("ERROR: -map and -seed parameters can not be used together!");
                        return false;
                    }
                    seed = scanner.nextInt();
                    seedSet = true;
                    break;
                case "-map":
                    if (args.length == ++i) {
                        System.err.println("ERROR: -map argument need a file parameter!");
                        return false;
                    }
                    if (seedSet) {
                        System.err.println("ERROR: -map and -seed parameters can not be used together!");
                        return false;
                    }
                    mapFile = args[i];
                    break;
                default:
                    // Unknown arguments only warn, and parsing goes on.
                    System.err.println("WARNING: unknown argument " + args[i] + '.');
                    break;
            }
        }
        
        if (execCommand == null) {
            System.err.println("ERROR: not set -check, -exec or -generate argument");
            return false;
        }
        
        // A check replays moves against one particular map, so it needs the seed or map file that
        // produced it. Exec and generate fall back to the random seed, which is printed so the run
        // can be reproduced.
        if (!seedSet && mapFile == null) {
            if (runWhat == RunWhat.OUTPUT_CHECK || runWhat == RunWhat.VIS_OUTPUT_CHECK) {
                System.err.println("ERROR: -check argument requires -seed or -map parameter");
                return false;
            }
            else
                System.err.println("INFO: not set -seed, random seed is " + seed);
        }
        
        return true;
    }
    /**
     * Bad arguments, unarrived cars and errors each print 0 on stdout; diagnostics go to stderr,
     * so stdout carries only the result.
     */
    public static void main(String[] args)
    {
        if(!parseParameters(args)) {
            System.out.println(0);
            return;
        }
        
        City city = new City();
        city.mScore = 0;
        
        try {
            int res = city.runTest();
            // runTest returns the number of cars that never arrived, or -1 on any failure, so only
            // 0 counts as success.
            if (res == 0) {
                System.out.println(city.mScore);
                System.err.println("Score = " + city.mScore);
                System.err.println("Step = " + city.mTick);
            } else {
                System.out.println(0);
                System.err.println("Some cars doesn't arrived.");
            }
            
        } catch (RuntimeException e) {
            System.out.println(0);
            System.err.println("ERROR: Unexpected error while running your test case.");
            e.printStackTrace(System.err);
        } catch (IOException e) {
            System.out.println(0);
            e.printStackTrace(System.err);
        } finally {
            // Early failures return before runTest's own cleanup.
            if (city.solution != null)
                city.solution.destroyForcibly();
        }
    }
    
    /**
     * Sum over arrived cars of emission × (arrival tick + 1). For example, emission 3 arriving on
     * tick 0 adds 3, and arriving on tick 4 adds 15.
     */
    private long mScore;
    /**
     * Number of tick blocks fully processed; main reports it as the step count.
     */
    private long mTick;
    
    private BufferStrategy strategy;
    private Drawer drawer;
    /**
     * Null unless exec mode started a process.
     */
    private Process solution;
    
    /**
     * Opens the reader and writer that suit the mode, gets the map, sends it, then simulates when
     * there is something to read.
     */
    private int runTest() throws IOException {
    
        BufferedReader reader = null;
        PrintWriter writer = null;
        
        switch (runWhat) {
            case VIS_EXEC:
            case NO_VIS_EXEC:
                try {
                    // The command string is split on whitespace, so arguments with spaces cannot
                    // be quoted. The solution's stderr goes to ours, so it never fills a pipe.
                    solution = new ProcessBuilder(execCommand.trim().split("\\s+"))
                            .redirectError(ProcessBuilder.Redirect.INHERIT).start();
                } catch (Exception exception) {
                    System.err.println("ERROR: Unable to execute your solution using the provided command: " + execCommand +'.');
    
                    return -1;
                }
                // The reader is the solution's stdout and the writer its stdin, so the map goes to
                // the solution and its moves come back.
                reader = new BufferedReader(new InputStreamReader(solution.getInputStream()));
                writer = new PrintWriter(solution.getOutputStream());
                break;
            case MAP_GENERATE:
                //Generate map
                try {
                    // With "stdout", the real stdout is kept for the map and System.out is pointed
                    // at stderr. The 0 that main prints after generating then lands on stderr,
                    // leaving only the map on stdout.
                    if(execCommand.equals("stdout")) {
                        PrintStream oldStdout = System.out;
                        System.setOut(System.err);
                        writer = new PrintWriter(oldStdout);
                    }
                    else
                        writer = new PrintWriter(new FileOutputStream(execCommand));
                } catch (FileNotFoundException e) {
                    System.err.println("ERROR: Unable to write file: " + execCommand);
                    return -1;
                }
                break;
            case VIS_OUTPUT_CHECK:
            case OUTPUT_CHECK:
                try {
                    // Check mode reads a recorded move log instead of a live process.
                    if(execCommand.equals("stdin"))
                        reader = new BufferedReader(new InputStreamReader(System.in));
                    else
                        reader = new BufferedReader(new InputStreamReader(new FileInputStream(execCommand)));
                } catch (FileNotFoundException e) {
                    System.err.println("ERROR: Unable to read file: " + execCommand);
                    return -1;
                }
                break;
            default:
                return -1;
        }
    
        
        // The "\\A" delimiter matches only at the start of input, so next() returns all of stdin
        // as one string.
        Map map = mapFile == null ? new Map().Init(seed) :
                MapSerializer.deserialize(
                        mapFile.equals("stdin") ?
                        new Scanner(System.in).useDelimiter("\\A").next() :
                        new String(Files.readAllBytes(new File(mapFile).toPath())));
        
        // Only exec and generate have a writer; check mode sends the map nowhere.
        if(writer != null) {
            writer.print(MapSerializer.serialize(map));
            writer.flush();
        }
        
        // Only exec and check modes have a reader; generate skips simulation and returns -1 at the
        // end.
        if(reader != null) {
            // Simulation
            int carCounts = map.getCarsCount();
            // Both bounds come from map.getMap().length, so the grid is treated as square.
            Position max = new Position(map.getMap().length, map.getMap().length);
            // state[x][y] is the deque of car ids on that cell. In a garage its front is the next
            // car allowed out; on a workplace, arrived cars are pushed to the front.
            List<List<Deque<Integer>>> state = IntStream.range(0, map.getMap().length).mapToObj(
                    row -> IntStream.range(0, map.getMap().length)
                                    .<Deque<Integer>>mapToObj(col -> new LinkedBlockingDeque<Integer>())
                                    .collect(Collectors.toList()))
                    .collect(Collectors.toList());
            HashMap<Integer, Position> indexToPos = new HashMap<>();
            Car[][] cars = map.getCars();
            int carIndex = 0;
            // Car ids run consecutively across garages in garage order. For example, garages
            // holding 2 and 3 cars give ids 0–1 and 2–4. The range's start is evaluated before
            // carIndex is advanced, and peek records each car's starting garage position.
            for (int garage = 0; garage < cars.length; garage++) {
                Position garagePosition = map.getGaragePosition(garage);
                
                state.get(garagePosition.x).set(garagePosition.y,
                        IntStream.range(carIndex, carIndex += cars[garage].length)
                                 .peek(carId -> indexToPos.put(carId, garagePosition))
                                 .boxed()
                                 .collect(Collectors.toCollection(LinkedBlockingDeque::new)));
            }
            // Cars that entered their workplace; they may not move again, and their count decides
            // the return value.
            Set<Integer> reachedCar = new HashSet<>();
            
            if (runWhat.needVis()) {
                // Swing paints the window on its event thread through a strategy of its own;
                // replacing it there keeps that strategy from being freed in mid-paint.
                try {
                    SwingUtilities.invokeAndWait(() -> {
                        drawer = new Drawer(map, state);
                        drawer.createBufferStrategy(2);
                    });
                } catch (InterruptedException | InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
                strategy = drawer.getBufferStrategy();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {}
                drawer.Paint(strategy);
                strategy.show();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {}
            }
    
            mTick = 0;
            int N;
            main:
            while(true) {
                // Catches a car listed twice within one tick block.
                Set<Integer> movedSameTick = new HashSet<>();
                try {
                    // At end of input readLine returns null, and parseInt then throws. That ends
                    // the run through the catch below.
                    N = Integer.parseInt(reader.readLine());
                    // A block count of 0 ends the run normally.
                    if (N == 0)
                        break main;
                    for (int i = 0; i < N; i++) {
                        
                        // Each move line is a car index followed by one direction character, for
                        // example "0 ^".
                        Scanner scanner = new Scanner(reader.readLine());
    
                        if (!scanner.hasNextInt()) {
                            System.err.println("ERROR: unable to parse your moving car index. It is not a number");
                            return -1;
                        }
                        
                        int movingCar = scanner.nextInt();
                        
                        if (0 > movingCar || movingCar >= carCounts) {
                            System.err.println("ERROR: car index not exist.");
                            return -1;
                        }
                        if (movedSameTick.contains(movingCar)) {
                            System.err.println("ERROR: car index moved this tick.");
                            return -1;
                        }
                        if (reachedCar.contains(movingCar)) {
                            System.err.println("ERROR: car is on the destination.");
                            return -1;
                        }
                        movedSameTick.add(movingCar);
                        
                        if (!scanner.hasNext()) {
                            System.err.println("ERROR: unable to parse your moving car direction.");
                            return -1;
                        }
                        String directionString = scanner.next().trim();
                        if (directionString.length() != 1) {
                            System.err.println("ERROR: unable to parse your moving car direction. Not 1 character");
                            return -1;
                        }
                        Direction direction = Direction.valueOf(directionString.charAt(0));
                        // Characters that are not directions come back as null, so they end the
                        // run here instead of failing later.
                        if(direction == null) {
                            System.err.println("ERROR: unable to parse your moving car direction. " +
                                                       "Not a direction (^<>v) character : " + directionString);
                            return -1;
                        }
                        
                        Position old = indexToPos.get(movingCar),
                                 next = old.add(direction);
                        
                        if(!next.inRangeNat(max)) {
                            System.err.println("ERROR: unable to move car out from city");
                            return -1;
                        }
    
                        // Only the car at the front of its cell's deque may leave. This enforces
                        // garage order, and on roads a car that arrived this tick is behind any
                        // car still there.
                        Deque<Integer> oldDeque = state.get(old.x).get(old.y);
                        if(oldDeque.getFirst() != movingCar) {
                            System.err.println("ERROR: unable to move car out from the garage. There is an another car.");
                            return -1;
                        }
                        oldDeque.removeFirst();
                        
                        // Roads append the car at the back; the workplace case pushes it to the
                        // front.
                        TableUnitType nextType = map.getMap()[next.x][next.y];
                        Deque<Integer> nextDeque = state.get(next.x).get(next.y);
                        switch (nextType) {
                            case EMPTY:
                                System.err.println("ERROR: unable to move car out from the route. There is a ditch");
                                return -1;
                            case GARAGE:
                                System.err.println("ERROR: unable to move car to the building. There is a garage");
                                return -1;
                            case ROAD:
                                nextDeque.addLast(movingCar);
                                break;
                            case WORKPLACE:
                                Car car = map.getNthCar(movingCar);
                                Position destinationPos = map.getWorkplacePosition(car.mDestination);
                                // A car may only enter its own workplace, found through its
                                // destination index.
                                if (!destinationPos.equals(next)) {
                                    System.err.println("ERROR: unable to move car to the workplace. " +
                                                               "This is not the car destination");
                                    return -1;
                                }
                                reachedCar.add(movingCar);
                                nextDeque.addFirst(movingCar);
                                // The +1 makes a car arriving on the first tick (mTick 0) still
                                // add its emission once.
                                mScore += car.mEmission * (mTick + 1);
                                break;
                        }
    
                        // The position and facing are updated only after every check on the move
                        // has passed.
                        indexToPos.put(movingCar, next);
                        map.getNthCar(movingCar).mDir = direction;
                    }
                    // Crashes are checked only after all moves of the tick, so cars may pass
                    // through or swap within a tick. For example, A on X moves onto B's cell Y,
                    // leaving Y as [B, A]; B then leaves Y to X, and each road cell ends with one
                    // car. Only road cells may hold several cars.
                    for(int i = 0; i < max.x; ++i)
                        for (int j = 0; j < max.y; ++j)
                            if(state.get(i).get(j).size() > 1 &&
                                    map.getMap()[i][j] == TableUnitType.ROAD) {
                                System.err.println("ERROR: Cars crashed at (" + i + "," + j + ")");
                                return -1;
                            }
                    
                    // Each tick stays on screen for delay ms.
                    if (runWhat.needVis()) {
                        drawer.Paint(strategy);
                        strategy.show();
                        Thread.sleep(delay);
                    }
                } catch (Exception exception) {
                    System.err.println("ERROR: unable to parse your return value.");
                    exception.printStackTrace(System.err);
                    return -1;
                } 
                // A tick counts only once all of its moves have been accepted.
                mTick++;
            }
    
            // Stops the solution once the run ends normally; main's finally block covers the early
            // returns.
            if(solution != null && solution.isAlive()) {
                try {
                    solution.destroyForcibly().waitFor();
                } catch (InterruptedException ignore) {}
           }
    
            // Cars still on roads or in garages when the log ends count as unarrived.
            return carCounts - reachedCar.size();
        }
    
        // Reached only by generate mode, so main prints 0 after writing a map.
        return -1;
    }
}
