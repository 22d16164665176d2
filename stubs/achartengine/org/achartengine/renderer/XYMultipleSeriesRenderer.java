// Stand-in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer (the library is
// not served by any registry): axis ranges, margins, colours and one XYSeriesRenderer per series.
// Only the members the app calls. The chart draws background, margins, grid, axes and the series;
// labels, tick marks and the legend are kept but not drawn.
package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<>();
    /**
     * The ranges stay 0 to 10 until they are set and never follow the data, whereas AChartEngine
     * works out an unset axis range from the series.
     */
    private double xMin, xMax = 10, yMin, yMax = 10;
    private int backgroundColor = Color.TRANSPARENT, marginsColor = Color.TRANSPARENT;
    private int labelsColor = Color.LTGRAY, axesColor = Color.LTGRAY, gridColor = Color.GRAY;
    private boolean showAxes = true, showGrid, showLegend = true, showLabels = true, showTickMarks = true;
    private boolean clickEnabled;
    private int xLabels = 5, yLabels = 5;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private float pointSize = 3, legendTextSize = 12, labelsTextSize = 10, axisTitleTextSize = 12;
    private int[] margins = {20, 30, 10, 20}; // top, left, bottom, right

    public void addSeriesRenderer(XYSeriesRenderer r) { renderers.add(r); }
    public void setXAxisMin(double v) { xMin = v; }
    public void setXAxisMax(double v) { xMax = v; }
    public void setYAxisMin(double v) { yMin = v; }
    public void setYAxisMax(double v) { yMax = v; }
    public void setBackgroundColor(int c) { backgroundColor = c; }
    public void setLabelsColor(int c) { labelsColor = c; }
    public void setAxesColor(int c) { axesColor = c; }
    public void setShowAxes(boolean b) { showAxes = b; }
    public void setShowGrid(boolean b) { showGrid = b; }
    public void setGridColor(int c) { gridColor = c; }
    public void setXLabels(int n) { xLabels = n; }
    public void setYLabels(int n) { yLabels = n; }
    public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
    public void setPointSize(float size) { pointSize = size; }
    public void setShowLegend(boolean b) { showLegend = b; }
    public void setLegendTextSize(float size) { legendTextSize = size; }
    public void setShowLabels(boolean b) { showLabels = b; }
    public void setShowTickMarks(boolean b) { showTickMarks = b; }
    public void setMargins(int[] m) { margins = m; }
    public void setMarginsColor(int c) { marginsColor = c; }
    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
    public void setClickEnabled(boolean b) { clickEnabled = b; }

    /** Draws the dataset into w x h through the current axis ranges (called by GraphicalView). */
    public void draw(Canvas canvas, XYMultipleSeriesDataset dataset, int w, int h) {
        // AChartEngine's renderer has no draw method; there, chart classes such as LineChart do
        // the drawing from the renderer's settings.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(marginsColor);
        canvas.drawRect(0, 0, w, h, paint);
        float left = margins[1], top = margins[0], right = w - margins[3], bottom = h - margins[2];
        paint.setColor(backgroundColor);
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setStrokeWidth(1);
        if (showGrid) {
            paint.setColor(gridColor);
            for (int i = 0; i <= xLabels; i++) {
                float x = left + (right - left) * i / xLabels;
                canvas.drawLine(x, top, x, bottom, paint);
            }
            for (int i = 0; i <= yLabels; i++) {
                float y = top + (bottom - top) * i / yLabels;
                canvas.drawLine(left, y, right, y, paint);
            }
        }
        if (showAxes) {
            paint.setColor(axesColor);
            canvas.drawLine(left, bottom, right, bottom, paint);
            canvas.drawLine(left, top, left, bottom, paint);
        }
        double sx = (right - left) / (xMax - xMin), sy = (bottom - top) / (yMax - yMin);
        for (int s = 0; s < dataset.getSeriesCount() && s < renderers.size(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer r = renderers.get(s);
            paint.setColor(r.color);
            paint.setStrokeWidth(r.lineWidth);
            paint.setStyle(Paint.Style.STROKE);
            Path path = new Path();
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = (float) (left + (series.getX(i) - xMin) * sx);
                float y = (float) (bottom - (series.getY(i) - yMin) * sy);
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
            canvas.drawPath(path, paint);
            // Only CIRCLE points are drawn here, and any other style gives a bare line, whereas
            // AChartEngine also draws its other point styles, such as SQUARE, TRIANGLE and
            // DIAMOND.
            if (r.pointStyle == PointStyle.CIRCLE) {
                paint.setStyle(r.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
                for (int i = 0; i < series.getItemCount(); i++) {
                    canvas.drawCircle((float) (left + (series.getX(i) - xMin) * sx),
                            (float) (bottom - (series.getY(i) - yMin) * sy), pointSize, paint);
                }
            }
            canvas.restore();
        }
    }
}
