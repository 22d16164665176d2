// Stand-in for AChartEngine's org.achartengine.renderer.XYSeriesRenderer (the library is not
// served by any registry): how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    int color = Color.BLUE;
    PointStyle pointStyle;
    boolean fillPoints;
    float lineWidth = 1;

    public void setColor(int color) {
        this.color = color;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
