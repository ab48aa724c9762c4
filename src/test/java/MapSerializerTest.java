/*
 * Init with the same argument must give the same serialized text twice, and deserializing then
 * serializing must reproduce that text.
 */
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

class MapSerializerTest {

    @Test
    public void InitIsRepeatableAndRoundTrips() {
        String text = MapSerializer.serialize(new Map().Init(1001));
        Assertions.assertEquals(text, MapSerializer.serialize(new Map().Init(1001)));
        Assertions.assertEquals(text, MapSerializer.serialize(MapSerializer.deserialize(text)));
    }
}
