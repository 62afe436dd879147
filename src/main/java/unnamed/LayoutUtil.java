/*
 * Places the components of a SpringLayout container in a grid, row by row, by setting springs on
 * each component's constraints and on the container's own south and east edges. Both methods map
 * cell (row, col) to component index row * cols + col through cell, so the container's component
 * order decides the grid. Springs are evaluated when the layout runs, so column widths and row
 * heights follow the components' sizes at that time.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grids laid out with SpringLayout.
 */
public final class LayoutUtil {

    private LayoutUtil() {
    }

    /**
     * Lays the first rows * cols components of the parent out in a grid, row by row: each column
     * as wide as its widest component, each row as high as its highest one. The parent is made
     * just large enough for the grid.
     *
     * @param parent a container with a SpringLayout and at least rows * cols components
     * @param initialX the gap left of the first column
     * @param initialY the gap above the first row
     * @param xPad the gap after each column
     * @param yPad the gap after each row
     */
    public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY,
            int xPad, int yPad) {
        // Throws ClassCastException if the parent does not use a SpringLayout.
        SpringLayout layout = (SpringLayout) parent.getLayout();

        Spring x = Spring.constant(initialX);
        for (int c = 0; c < cols; c++) {
            // The first pass finds the widest component of the column; the second gives every cell
            // of the column that width and the same x, so the cells line up.
            Spring width = Spring.constant(0);
            for (int r = 0; r < rows; r++) {
                width = Spring.max(width, cell(layout, parent, r, c, cols).getWidth());
            }
            for (int r = 0; r < rows; r++) {
                SpringLayout.Constraints cell = cell(layout, parent, r, c, cols);
                cell.setX(x);
                cell.setWidth(width);
            }
            // The next column starts after this one and its gap. For example, initialX 5, widths
            // 80 and 60 and xPad 10 put the columns at 5 and 95, and x ends at 165.
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }

        Spring y = Spring.constant(initialY);
        for (int r = 0; r < rows; r++) {
            Spring height = Spring.constant(0);
            for (int c = 0; c < cols; c++) {
                height = Spring.max(height, cell(layout, parent, r, c, cols).getHeight());
            }
            for (int c = 0; c < cols; c++) {
                SpringLayout.Constraints cell = cell(layout, parent, r, c, cols);
                cell.setY(y);
                cell.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }

        SpringLayout.Constraints whole = layout.getConstraints(parent);
        // Tying the parent's south and east edges to the running totals gives the container a
        // preferred size that includes the trailing gap after the last row and column.
        whole.setConstraint(SpringLayout.SOUTH, y);
        whole.setConstraint(SpringLayout.EAST, x);
    }

    /**
     * Lays the first rows * cols components of the parent out in a grid of equal cells, each as
     * large as the largest component; the gaps as in makeCompactGrid.
     */
    public static void makeGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad) {
        SpringLayout layout = (SpringLayout) parent.getLayout();
        Spring width = Spring.constant(0);
        Spring height = Spring.constant(0);
        for (int i = 0; i < rows * cols; i++) {
            width = Spring.max(width, cell(layout, parent, i / cols, i % cols, cols).getWidth());
            height = Spring.max(height, cell(layout, parent, i / cols, i % cols, cols).getHeight());
        }
        for (int i = 0; i < rows * cols; i++) {
            SpringLayout.Constraints cell = cell(layout, parent, i / cols, i % cols, cols);
            // A cell's x is initialX plus col gaps plus col widths; for example, initialX 4, xPad
            // 6, width 50 and column 2 give 4 + 12 + 100 = 116. y follows the same rule with rows.
            cell.setX(Spring.sum(Spring.constant(initialX + (i % cols) * xPad), Spring.scale(width, i % cols)));
            cell.setY(Spring.sum(Spring.constant(initialY + (i / cols) * yPad), Spring.scale(height, i / cols)));
            cell.setWidth(width);
            cell.setHeight(height);
        }
        SpringLayout.Constraints whole = layout.getConstraints(parent);
        whole.setConstraint(SpringLayout.SOUTH, Spring.sum(Spring.constant(initialY + rows * yPad), Spring.scale(height, rows)));
        whole.setConstraint(SpringLayout.EAST, Spring.sum(Spring.constant(initialX + cols * xPad), Spring.scale(width, cols)));
    }

    private static SpringLayout.Constraints cell(SpringLayout layout, Container parent, int row, int col, int cols) {
        // The index is counted row by row: with 3 columns, row 1 column 2 is component 5.
        // Container.getComponent throws for an index past the last component.
        Component component = parent.getComponent(row * cols + col);
        return layout.getConstraints(component);
    }
}
