/**
 * Holds one car's workplace index, its emission weight used in scoring, and the direction it last
 * moved.
 */
public class Car {
    public int mDestination;
    public int mEmission;
    public Direction mDir = Direction.LEFT;

    Car(int destination, int emission) {
        mDestination = destination;
        mEmission = emission;
    }
}
