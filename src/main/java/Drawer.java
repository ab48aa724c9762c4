/*
 * Renders a square city grid and its cars into a window at 14 pixels per cell. The constructor
 * sizes a fixed panel to the grid and records the frame insets, which Paint adds to the cell
 * coordinates it draws through the given BufferStrategy. Paint fills each cell by its type, adds
 * lane dashes along roads two cells wide, and draws the head car of that cell's queue in state. A
 * key listener adjusts City.delay.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferStrategy;
import java.util.Deque;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Drawer extends JFrame {
    /**
     * Indexed by workplace order in Paint and by a car's mDestination in drawCar, so a car is
     * tinted like the workplace it heads to.
     */
    private static final Color[] mWorkColors = new Color[]{Color.cyan, Color.blue, Color.green, Color.lightGray, Color.magenta, Color.orange, Color.pink, Color.red, Color.yellow, Color.white};
    private final int mUnitSize = 14;

    private final Map map;
    private final List<List<Deque<Integer>>> state;
    private final int size;
    private final JPanel panel;
    private final int left;
    private final int top;

    Drawer(Map map, List<List<Deque<Integer>>> s) {
        // Only the row count is read; it also serves as the column count, so the grid is treated
        // as square.
        size = map.getMap().length;

        addKeyListener(new DelayKeyListener());
        getContentPane().setBackground(Color.gray);

        setTitle("City");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setResizable(false);
        panel = new JPanel();
        panel.setPreferredSize(new Dimension(size * mUnitSize, size * mUnitSize));
        add(panel);
        pack();
        setVisible(true);
        getContentPane().setPreferredSize(new Dimension(size * mUnitSize, size * mUnitSize));
        setPreferredSize(new Dimension(size * mUnitSize, size * mUnitSize));
        this.map = map;
        state = s;
        // Read after pack and setVisible, once the frame has its decorations, so drawing starts
        // inside the border.
        left = getInsets().left;
        top = getInsets().top;
    }


    void Paint(BufferStrategy strat) {
        Graphics2D g = (Graphics2D) strat.getDrawGraphics();
        panel.paint(g);
        Color garageColor = new Color(99, 99, 99);
        // Advances in row-major order, the order Map.getWorkplacePosition numbers workplaces, so
        // the k-th workplace gets mWorkColors[k].
        int workplaceColorIndex = 0;
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {

                switch (map.getMap()[i][j]) {
                    case EMPTY:
                        g.setColor(Color.black);
                        // Column j gives x and row i gives y: row 2, column 3 fills from (left +
                        // 42, top + 28).
                        g.fillRect(left + j * mUnitSize, top + i * mUnitSize, mUnitSize, mUnitSize);
                        break;
                    case ROAD:
                        g.setColor(Color.WHITE);
                        g.fillRect(left + j * mUnitSize, top + i * mUnitSize, mUnitSize, mUnitSize);

                        // Fires at the bottom cell of a vertical road two cells wide (columns j-1
                        // and j); the dashes run up the seam between them, over cells this
                        // row-major pass has already painted.
                        if (i > 1 && j > 0)
                            if ((i + 1 == size || map.getMap()[i + 1][j] != TableUnitType.ROAD || map.getMap()[i + 1][j - 1] != TableUnitType.ROAD)
                                    && map.getMap()[i][j - 1] == TableUnitType.ROAD
                                    && map.getMap()[i - 1][j] == TableUnitType.ROAD
                                    && map.getMap()[i - 1][j - 1] == TableUnitType.ROAD)
                                for (int ii = i - 1; ii > 0 && map.getMap()[ii - 1][j] == TableUnitType.ROAD && map.getMap()[ii - 1][j - 1] == TableUnitType.ROAD; ii--) {
                                    // For a strip in columns 4 and 5 over rows 2 to 6, triggered
                                    // at (6, 5), ii takes 5, 4 and 3 and stops at 2 because row 1
                                    // is not road, so the end rows get no dash.
                                    g.setColor(Color.BLACK);
                                    g.fillRect(left + j * mUnitSize - 1, top + ii * mUnitSize + 3, 2, 7);
                                }

                        // The same test turned sideways: fires at the rightmost cell of a
                        // horizontal road two cells high and walks left, drawing dashes on the
                        // seam between rows i-1 and i.
                        if (i > 0 && j > 1)
                            if ((j + 1 == size || map.getMap()[i][j + 1] != TableUnitType.ROAD || map.getMap()[i - 1][j + 1] != TableUnitType.ROAD)
                                    && map.getMap()[i - 1][j] == TableUnitType.ROAD
                                    && map.getMap()[i][j - 1] == TableUnitType.ROAD
                                    && map.getMap()[i - 1][j - 1] == TableUnitType.ROAD)
                                for (int jj = j - 1; jj > 0 && map.getMap()[i][jj - 1] == TableUnitType.ROAD && map.getMap()[i - 1][jj - 1] == TableUnitType.ROAD; jj--) {
                                    g.setColor(Color.BLACK);
                                    g.fillRect(left + jj * mUnitSize + 3, top + i * mUnitSize - 1, 7, 2);
                                }

                        break;
                    case GARAGE:
                        g.setColor(garageColor);
                        g.fillRect(left + j * mUnitSize, top + i * mUnitSize, mUnitSize, mUnitSize);
                        break;
                    case WORKPLACE:
                        g.setColor(mWorkColors[workplaceColorIndex++]);
                        g.fillRect(left + j * mUnitSize, top + i * mUnitSize, mUnitSize, mUnitSize);
                        break;
                }

                // Drawn after the cell so the car sits on top; when several cars share a cell only
                // the head of its deque is shown.
                Deque<Integer> deq = state.get(i).get(j);
                if (deq.size() > 0) {
                    Integer carIndex = deq.peekFirst();
                    drawCar(g, j * mUnitSize, i * mUnitSize, carIndex);
                }
            }
        }

        g.dispose();
    }

    /**
     * Nests rectangles oriented by mDir inside the cell: a black 10x8 body (8x10 when vertical), a
     * destination-coloured roof one pixel forward of centre, two yellow headlights on the front
     * edge, and an 8-pixel rear bar split by mEmission.
     */
    private void drawCar(Graphics2D g, int x, int y, Integer carIndex) {
        Car nthCar = map.getNthCar(carIndex);
        boolean horizontal = nthCar.mDir == Direction.LEFT || nthCar.mDir == Direction.RIGHT;

        g.setColor(Color.BLACK);
        g.fillRect(left + x + (horizontal ? 2 : 3),
                top + y + (horizontal ? 3 : 2),
                mUnitSize - (horizontal ? 4 : 6),
                mUnitSize - (horizontal ? 6 : 4));

        g.setColor(mWorkColors[nthCar.mDestination]);
        g.fillRect(left + x + (horizontal ? 2 + (nthCar.mDir == Direction.LEFT ? 2 : 4) : 3),
                top + y + (horizontal ? 3 : 2 + (nthCar.mDir == Direction.UP ? 2 : 4)),
                mUnitSize - (horizontal ? 10 : 6),
                mUnitSize - (horizontal ? 6 : 10));

        g.setColor(Color.YELLOW);
        g.fillRect(left + x + (!horizontal ? 4 : (nthCar.mDir == Direction.LEFT ? 2 : 11)),
                top + y + (horizontal ? 4 : (nthCar.mDir == Direction.UP ? 2 : 11)),
                horizontal ? 1 : 2,
                horizontal ? 2 : 1);

        g.fillRect(left + x + (!horizontal ? 8 : (nthCar.mDir == Direction.LEFT ? 2 : 11)),
                top + y + (horizontal ? 8 : (nthCar.mDir == Direction.UP ? 2 : 11)),
                horizontal ? 1 : 2,
                horizontal ? 2 : 1);

        // Red gets mEmission - 1 pixels and green, starting where red ends, the other 9 -
        // mEmission: emission 4 gives 3 red and 5 green, emission 1 gives no red.
        g.setColor(Color.RED);
        g.fillRect(left + x + (!horizontal ? 3 : (nthCar.mDir == Direction.RIGHT ? 3 : 9)),
                top + y + (horizontal ? 3 : (nthCar.mDir == Direction.DOWN ? 3 : 9)),
                horizontal ? 2 : nthCar.mEmission - 1,
                horizontal ? nthCar.mEmission - 1 : 2);

        g.setColor(Color.GREEN);
        g.fillRect(left + x + (!horizontal ? 3 + nthCar.mEmission - 1 : (nthCar.mDir == Direction.RIGHT ? 3 : 9)),
                top + y + (horizontal ? 3 + nthCar.mEmission - 1 : (nthCar.mDir == Direction.DOWN ? 3 : 9)),
                horizontal ? 2 : 8 - nthCar.mEmission + 1,
                horizontal ? 8 - nthCar.mEmission + 1 : 2);
    }

    /**
     * '+' raises City's delay by 10 with no upper bound; '-' lowers it by 10 and clamps it at 0.
     */
    private class DelayKeyListener extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent e) {
            // Reads the typed character, not the key code; any other character leaves the delay
            // unchanged.
            char ch = e.getKeyChar();
            if (ch == '+') {
                City.delay += 10;
            } else if (ch == '-') {
                City.delay -= 10;
                if (City.delay < 0) {
                    City.delay = 0;
                }
            }
        }
    }
}
