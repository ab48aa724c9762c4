/*
 * Holds grid templates of cell types, the index of the active one, and cars grouped by starting
 * garage. Init parses every template from the /maps.txt resource, settles its variable cells,
 * picks the active grid, places garages and workplaces beside roads and spreads cars over garages,
 * all from one seeded Random, so a seed fixes the whole city. The two-argument constructor instead
 * wraps a single given grid. Lookups number cells in row-major order and cars across garages in
 * garage order.
 */
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Scanner;
import java.util.stream.Stream;

public class Map {
    /**
     * -1 until Init or the two-argument constructor picks a grid.
     */
    private int actT = -1;
    private TableUnitType mMap[][][]; //mMap[T][R][C]
    private Car mCar[][];

    public Map(TableUnitType[][] table, Car[][] cars) {
        mMap = new TableUnitType[][][]{table};
        mCar = cars;
        actT = 0;
    }

    public Map() {

    }


    public TableUnitType[][] getMap() {
        if (actT == -1) {
            assert false;
            return new TableUnitType[0][0];
        }
        return mMap[actT];
    }

    public Car[][] getCars() {
        return mCar;
    }

    public int getCarsCount() {
        return (int) Stream.of(mCar)
                .flatMap(Stream::of)
                .count();
    }

    /**
     * n counts across garages in order: with garages holding 3 and 2 cars, n = 4 is the second car
     * of garage 1; n at or past the total gives null.
     */
    public Car getNthCar(int n) {
        return Stream.of(mCar)
                .flatMap(Stream::of)
                .skip(n)
                .findFirst()
                .orElse(null);
    }

    /**
     * index is 0-based in row-major order, and the result is null when fewer than index + 1 cells
     * match.
     */
    public Position getPositionOf(TableUnitType type, int index) {
        TableUnitType[][] map = getMap();
        for (int i = 0; i < map.length; i++) {
            for (int j = 0; j < map[i].length; j++) {
                if (map[i][j] == type)
                    if (--index < 0)
                        return new Position(i, j);
            }
        }

        return null;
    }

    public Position getWorkplacePosition(int index) {
        return getPositionOf(TableUnitType.WORKPLACE, index);
    }

    public Position getGaragePosition(int index) {
        return getPositionOf(TableUnitType.GARAGE, index);
    }

    public Map Init(int seed) {

        // Expected input: a template count, then for each template its row and column counts
        // followed by that many rows of characters.
        Scanner in = new Scanner(new InputStreamReader(getClass().getResourceAsStream("/maps.txt")));
        int T = in.nextInt();
        mMap = new TableUnitType[T][][];

        Random mRand = new Random(seed);
        // A digit d from 1 to 9 becomes road only when bit d of this mask is set, so every cell
        // with the same digit opens or closes together; bit 0 is never read.
        int actMask = mRand.nextInt(1024);
        for (int tc = 0; tc < T; tc++) {
            int row = in.nextInt(), col = in.nextInt();
            mMap[tc] = new TableUnitType[row][col];
            String prevS = "";
            for (int i = 0; i < row; i++) {
                // After nextInt, nextLine returns the rest of the line holding the counts; an
                // empty result is skipped without counting as a row.
                String s = in.nextLine();
                if (s.isEmpty()) {
                    i--;
                    continue;
                }
                if (s.length() != col) {
                    System.err.println("NEM ELEG HOSSZU: " + s);
                    assert false;
                }
                for (int j = 0; j < col; j++) {
                    mMap[tc][i][j] = TableUnitType.EMPTY;
                    if (s.charAt(j) == '*')
                        mMap[tc][i][j] = TableUnitType.ROAD;
                    else if (s.charAt(j) == '0') {
                        // A '0' copies the '0' above it, else the '0' to its left, else flips a
                        // coin, so a vertical run follows its top cell and a horizontal run its
                        // leftmost one.
                        if (i > 0 && prevS.charAt(j) == '0') {
                            if (mMap[tc][i - 1][j] == TableUnitType.ROAD)
                                mMap[tc][i][j] = TableUnitType.ROAD;
                        } else if (j > 0 && s.charAt(j - 1) == '0') {
                            if (mMap[tc][i][j - 1] == TableUnitType.ROAD)
                                mMap[tc][i][j] = TableUnitType.ROAD;
                        } else if (mRand.nextInt(2) == 1)
                            mMap[tc][i][j] = TableUnitType.ROAD;
                    } else if (s.charAt(j) > '0' && s.charAt(j) <= '9') {
                        int idx = s.charAt(j) - '0';
                        if ((actMask & (1 << idx)) > 0)
                            mMap[tc][i][j] = TableUnitType.ROAD;
                    }
                }
                prevS = s;
            }
        }
        in.close();

        // The active grid is drawn only after every template is parsed, so each template consumes
        // its random draws and the sequence stays fixed for a seed.
        actT = mRand.nextInt(T);
        int row = mMap[actT].length, col = mMap[actT][0].length;

        int garageCount = 5 + mRand.nextInt(5);
        int gTmp = garageCount;
        int workplaceCount = 5 + mRand.nextInt(5);
        int wTmp = workplaceCount;
        //Berakjuk a garázsokat az úthoz hk-ra...
        while (garageCount > 0) {
            int r = mRand.nextInt(row);
            int c = mRand.nextInt(col);
            Boolean ok = false;
            // The cell must be EMPTY with a ROAD among its up to four edge neighbours; i == r || j
            // == c excludes diagonals.
            if (mMap[actT][r][c] != TableUnitType.EMPTY) continue;
            for (int i = Math.max(r - 1, 0); i < Math.min(r + 2, row); i++)
                for (int j = Math.max(c - 1, 0); j < Math.min(c + 2, col); j++)
                    if (i == r || j == c)
                        if (mMap[actT][i][j] == TableUnitType.ROAD)
                            ok = true;

            if (ok) {
                garageCount--;
                mMap[actT][r][c] = TableUnitType.GARAGE;
            }
        }
        //Berakjuk a munkahelyeket az úthoz hk-ra...
        while (workplaceCount > 0) {
            int r = mRand.nextInt(row);
            int c = mRand.nextInt(col);
            Boolean ok = false;
            // Garages are already placed, so workplaces avoid them and a neighbouring garage does
            // not count as road.
            if (mMap[actT][r][c] != TableUnitType.EMPTY) continue;
            for (int i = Math.max(r - 1, 0); i < Math.min(r + 2, row); i++)
                for (int j = Math.max(c - 1, 0); j < Math.min(c + 2, col); j++)
                    if (i == r || j == c)
                        if (mMap[actT][i][j] == TableUnitType.ROAD)
                            ok = true;

            if (ok) {
                workplaceCount--;
                mMap[actT][r][c] = TableUnitType.WORKPLACE;
            }
        }
        garageCount = gTmp;
        workplaceCount = wTmp;

        // Kocsik szétosztása garázsokban, célhelyekkel.
        int carCount = 500 + mRand.nextInt(1500);

        mCar = new Car[garageCount][];
        int sCount[] = new int[garageCount];
        for (int i = 0; i < carCount; i++) {
            // Each car picks a garage uniformly, so a garage can end up with an empty array.
            sCount[mRand.nextInt(garageCount)]++;
        }
        for (int i = 0; i < garageCount; i++) {
            mCar[i] = new Car[sCount[i]];
            for (int j = 0; j < sCount[i]; j++) {
                // dest indexes workplaces in row-major order, 0 to workplaceCount - 1; emission
                // lies in 1 to 9.
                int dest = mRand.nextInt(workplaceCount);
                int emission = 1 + mRand.nextInt(9);
                mCar[i][j] = new Car(dest, emission);
            }
        }

        // Returning this lets new Map().Init(seed) be used in one expression.
        return this;
    }

}
