// Stand-in for the DrawingView library (not served here): the colour, the selected brush (0 pen,
// 1 calligraphy, 2 air brush, 3 marker, 4 eraser) and its size.
package com.raed.drawingview.brushes;

public class BrushSettings {
    private int color = 0xFF000000;
    private int selectedBrush;
    private float selectedBrushSize = 0.5f;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getSelectedBrushSize() {
        return selectedBrushSize;
    }

    public void setSelectedBrushSize(float size) {
        selectedBrushSize = size;
    }

    public int getSelectedBrush() {
        return selectedBrush;
    }

    public void setSelectedBrush(int brush) {
        selectedBrush = brush;
    }
}
