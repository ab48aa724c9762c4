import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for a user's solution, the program that -exec starts: java stubs/Solution.java
 * It reads the map from stdin in MapSerializer's format, then moves one car at a time, in index
 * order, along a shortest path over road cells from its garage to its workplace, one move a tick,
 * and ends with 0.
 */
public class Solution {
    private static final int[] mRowStep = {-1, 1, 0, 0};
    private static final int[] mColStep = {0, 0, -1, 1};
    private static final char[] mDirChars = {'^', 'v', '<', '>'};

    public static void main(String[] args) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        int size = Integer.parseInt(in.readLine().trim());
        char[][] map = new char[size][];
        for (int i = 0; i < size; i++) {
            map[i] = in.readLine().toCharArray();
        }
        // Garages and workplaces are numbered in row-major order, as Map.getPositionOf does.
        List<int[]> garages = new ArrayList<>();
        List<int[]> workplaces = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                if (map[i][j] == 'G') {
                    garages.add(new int[]{i, j});
                } else if (map[i][j] == 'W') {
                    workplaces.add(new int[]{i, j});
                }
            }
        }

        PrintWriter out = new PrintWriter(System.out);
        int carCount = Integer.parseInt(in.readLine().trim());
        // Cars are numbered in the order of their lines, which City writes garage by garage.
        for (int car = 0; car < carCount; car++) {
            String[] fields = in.readLine().trim().split("\\s+");
            int[] from = garages.get(Integer.parseInt(fields[0]));
            int[] to = workplaces.get(Integer.parseInt(fields[1]));
            for (char direction : shortestPath(map, from, to)) {
                out.println(1);
                out.println(car + " " + direction);
            }
        }
        out.println(0);
        out.flush();
    }

    /**
     * Breadth-first search from the garage over road cells to the workplace; the directions of
     * each move, empty when the workplace cannot be reached.
     */
    private static List<Character> shortestPath(char[][] map, int[] from, int[] to) {
        int size = map.length;
        int[][] cameBy = new int[size][size];
        for (int[] row : cameBy) {
            Arrays.fill(row, -1);
        }
        Deque<int[]> queue = new ArrayDeque<>();
        queue.add(from);
        while (!queue.isEmpty()) {
            int[] cell = queue.poll();
            for (int d = 0; d < 4; d++) {
                int r = cell[0] + mRowStep[d];
                int c = cell[1] + mColStep[d];
                if (r < 0 || r >= size || c < 0 || c >= size || cameBy[r][c] != -1) {
                    continue;
                }
                if (r == to[0] && c == to[1]) {
                    cameBy[r][c] = d;
                    return walkBack(cameBy, from, to);
                }
                if (map[r][c] == '*') {
                    cameBy[r][c] = d;
                    queue.add(new int[]{r, c});
                }
            }
        }
        return new ArrayList<>();
    }

    private static List<Character> walkBack(int[][] cameBy, int[] from, int[] to) {
        Deque<Character> path = new ArrayDeque<>();
        int r = to[0];
        int c = to[1];
        while (r != from[0] || c != from[1]) {
            int d = cameBy[r][c];
            path.addFirst(mDirChars[d]);
            r -= mRowStep[d];
            c -= mColStep[d];
        }
        return new ArrayList<>(path);
    }
}
