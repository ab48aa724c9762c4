/**
 * A cell of the map: x is the row and y the column.
 */
public class Position {
    public int x;
    public int y;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The neighbouring cell in the given direction; UP lowers the row, LEFT lowers the column.
     */
    public Position add(Direction direction) {
        switch (direction) {
            case UP:
                return new Position(x - 1, y);
            case DOWN:
                return new Position(x + 1, y);
            case LEFT:
                return new Position(x, y - 1);
            default:
                return new Position(x, y + 1);
        }
    }

    /**
     * True when 0 <= x < max.x and 0 <= y < max.y.
     */
    public boolean inRangeNat(Position max) {
        return 0 <= x && x < max.x && 0 <= y && y < max.y;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Position)) {
            return false;
        }
        Position other = (Position) o;
        return x == other.x && y == other.y;
    }
}
