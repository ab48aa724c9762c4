/*
 * Converts a Map to line-based text and back: the grid's row count, one line of cell characters
 * per row, the total car count, then one "garage destination emission" line per car in garage
 * order. Deserializing builds a single-grid Map and reads the row count as the column count too,
 * so grids are taken to be square.
 */
import java.util.ArrayList;
import java.util.Scanner;

public class MapSerializer {

    public static String serialize(Map map) {
        final String endline = System.lineSeparator();
        final String separator = " ";
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(map.getMap().length).append(endline);
        for (TableUnitType[] tableUnitTypes : map.getMap()) {
            for (TableUnitType tableUnitType : tableUnitTypes) {
                stringBuilder.append(tableUnitType.asChar());
            }
            stringBuilder.append(endline);
        }
        final Car[][] cars = map.getCars();
        stringBuilder.append(map.getCarsCount()).append(endline);
        for (int garage = 0; garage < cars.length; garage++) {
            for (Car car : cars[garage]) {
                stringBuilder
                        .append(garage)
                        .append(separator)
                        .append(car.mDestination)
                        .append(separator)
                        .append(car.mEmission)
                        .append(endline);
            }
        }

        return stringBuilder.toString();
    }

    public static Map deserialize(String mapFrom) {
        // Splits on the platform line separator, the same one serialize writes, so text
        // round-trips on a platform with the same separator.
        String[] lines = mapFrom.split(System.lineSeparator());
        final int mapSize = Integer.parseInt(lines[0]);
        // lines[0] holds the size and lines[1..mapSize] the rows, so the car count follows at
        // mapSize + 1.
        final int carsCount = Integer.parseInt(lines[mapSize + 1]);

        final TableUnitType[][] table = new TableUnitType[mapSize][mapSize];
        for (int i = 0; i < mapSize; i++) {
            for (int j = 0; j < mapSize; j++) {
                table[i][j] = TableUnitType.valueOf(lines[i+1].charAt(j));
            }
        }

        ArrayList<ArrayList<Car>> cars = new ArrayList<>();

        final int lastCarLineIndex = mapSize + 2 + carsCount;
        for (int carLineIndex = mapSize + 2; carLineIndex < lastCarLineIndex; carLineIndex++) {
            final Scanner scanner = new Scanner(lines[carLineIndex]);
            final int garage = scanner.nextInt();
            final int workplace = scanner.nextInt();
            final int emission = scanner.nextInt();

            // Garages reappear only through their cars: gaps get empty lists, and garages after
            // the last one holding a car are not recreated.
            while (cars.size() <= garage) {
                cars.add(new ArrayList<>());
            }
            cars.get(garage).add(new Car(workplace, emission));
        }

        return new Map(table, cars.stream().map(u -> u.toArray(new Car[u.size()])).toArray(Car[][]::new));
    }
}
