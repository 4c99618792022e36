/*
 * Stand-in for the vendor UI SDK's grid column strategy (miuix.flexible.grid.strategy), which no registry
 * serves: how many columns of at least minItemWidth, with a fixed spacing between them, fit into a content
 * width (at least one), and the width each column then gets, at most maxItemWidth. The last argument is the
 * vendor's layout mode; the gallery always passes 0, the plain mode, and nothing else is done with it here.
 */
package miuix.flexible.grid.strategy;

public class DynamicColumnFixedSpacingGridStrategy {

    public static Configuration getConfiguration(int contentWidth, float spacing, float minItemWidth,
                                                 float maxItemWidth, int mode) {
        int columns = 1;
        if (minItemWidth > 0) {
            columns = Math.max(1, (int) ((contentWidth + spacing) / (minItemWidth + spacing)));
        }
        float itemWidth = Math.min(maxItemWidth, (contentWidth - spacing * (columns - 1)) / columns);
        return new Configuration(columns, itemWidth, spacing);
    }

    public static class Configuration {
        public final int columnCount;
        public final float itemWidth;
        public final float spacing;

        public Configuration(int columnCount, float itemWidth, float spacing) {
            this.columnCount = columnCount;
            this.itemWidth = itemWidth;
            this.spacing = spacing;
        }

        public int getColumnCount() {
            return columnCount;
        }
    }
}
