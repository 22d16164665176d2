// Stand-in for AChartEngine's org.achartengine.chart.PointStyle (the library is not served by any
// registry): only the style the app uses.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
