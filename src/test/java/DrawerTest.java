/*
 * Checks that the drawer's key listeners change City.delay: from 15, '+' gives 25, and three
 * presses of '-' give 15, 5 and then 0 rather than -5, so the delay stops at zero.
 */
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

class DrawerTest {

    @Test
    public void PlusAndMinusChangeCityDelay() {
        TableUnitType[][] table = {{TableUnitType.ROAD}};
        Drawer drawer = new Drawer(new Map(table, new Car[0][]), List.of(List.of(new LinkedBlockingDeque<>())));
        City.delay = 15;
        press(drawer, '+');
        Assertions.assertEquals(25, City.delay);
        press(drawer, '-');
        press(drawer, '-');
        press(drawer, '-');
        Assertions.assertEquals(0, City.delay);
        drawer.dispose();
    }

    /**
     * Calls keyPressed on each registered listener directly, so no focus or event dispatch is
     * needed.
     */
    private void press(Drawer drawer, char key) {
        KeyEvent event = new KeyEvent(drawer, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UNDEFINED, key);
        for (KeyListener listener : drawer.getKeyListeners()) {
            listener.keyPressed(event);
        }
    }
}
