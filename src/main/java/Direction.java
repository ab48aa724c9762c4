public enum Direction {
    UP('^'),
    DOWN('v'),
    LEFT('<'),
    RIGHT('>');

    private final char asChar;

    Direction(char asChar) {
        this.asChar = asChar;
    }

    /**
     * Inverse of the move characters by linear scan; returns null for an unknown character.
     */
    public static Direction valueOf(char asChar) {
        for (Direction direction : Direction.values()) {
            if (direction.asChar == asChar) {
                return direction;
            }
        }

        return null;
    }
}
