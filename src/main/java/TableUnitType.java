/**
 * Four kinds of grid cell, each tied to the character used in serialized maps; valueOf(char)
 * searches values() linearly and returns null when no constant matches.
 */
public enum TableUnitType {
    EMPTY('-'),
    ROAD('*'),
    GARAGE('G'),
    WORKPLACE('W');

    private final char asChar;

    TableUnitType(char asChar) {
        this.asChar = asChar;
    }

    public static TableUnitType valueOf(char asChar) {
        for (TableUnitType tableUnitType : TableUnitType.values()) {
            if (tableUnitType.asChar() == asChar) {
                return tableUnitType;
            }
        }

        return null;
    }

    public char asChar() {
        return asChar;
    }
}
