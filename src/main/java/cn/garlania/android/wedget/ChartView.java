/*
 * A FrameLayout that hosts a single achartengine line chart with axes, labels, grid and legend
 * hidden, so only the line shows. The constructor builds one series, its renderer and the
 * GraphicalView, and adds the chart filling the layout. After that, each updateChart call appends
 * one point and, once the x position passes xMax, slides the visible x window so it stays xMax
 * units wide. The series, dataset and renderer fields are shared between initChart and
 * updateChart.
 */
package cn.garlania.android.wedget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartView extends FrameLayout {
	public double AVERAGE = 0;
	private GraphicalView chart; // 曲线视图
	private XYMultipleSeriesDataset mDataset;  // 数据集
	/**
	 * Post-incremented on each add, so the first point is placed at x = -1 and addX then becomes
	 * 0.
	 */
	private int addX = -1; // 下一个点的x值
	private double addY = 0; // 当前点的y值
	private int yMax = 100; // y轴的长度
	private int xMax = 50; // x轴的长度
	private XYSeries series; // 数据系列
	private XYMultipleSeriesRenderer renderer;  // 渲染器

	public ChartView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
        initChart(0, xMax, 0, yMax);
	}

	public ChartView(Context context) {
		this(context, null);
	}

	private void initChart(int minX, int maxX, int minY, int maxY) {
		series = new XYSeries("历史曲线"); // xyseries对象，用来放置x、y的坐标值，name为图例
		mDataset = new XYMultipleSeriesDataset(); // xy的数据集合
		mDataset.addSeries(series);
		int color = Color.BLACK;
		PointStyle style = PointStyle.CIRCLE; // 先定义两个画笔属性。一个色彩，一个点样式。
		renderer = buildRenderer(color, style, true); // 用画笔来调用方法,主要用来设置线的颜色、点的样式、线的填充样式（实心或者空心）
		// 定义曲线坐标轴的属性。其中依次代表（x轴的最小长度，x轴的最大长度，y轴的最小长度，y轴的最大长度，坐标轴的颜色，标签的颜色）
		setChartSettings(renderer, minX, maxX, minY, maxY, Color.TRANSPARENT, Color.TRANSPARENT);
		chart = ChartFactory.getLineChartView(getContext(), mDataset, renderer); // 曲线视图对象

        // The layout's own background, read after the super constructor has applied the
        // attributes, is copied onto the chart so it shows through the transparent renderer
        // background.
        Drawable background = getBackground();
        LayoutParams ed1lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        chart.setBackground(background);
        addView(chart, ed1lp);
	}

	/********************************** 渲染 setting 设置 ***************************************/

	/** 构建渲染器*/
	protected XYMultipleSeriesRenderer buildRenderer(int color, PointStyle style,
													 boolean fill) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer(); // 渲染
		XYSeriesRenderer r = new XYSeriesRenderer(); // 每一组series都需要一个渲染

		r.setColor(color); // 线条颜色
		r.setPointStyle(style); // 点样式
		r.setFillPoints(fill);
		r.setLineWidth(4); // 线条宽度

		// The dataset holds one series, so exactly one series renderer is added to match it.
		renderer.addSeriesRenderer(r); // 将有效的渲染区加入到复合渲染对象中
		return renderer; // 返回一个渲染好的renderer。注意一个renderer中可以包含一个或多个series的渲染
	}

	/** 设置图表属性*/
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, double xMin,
									double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);

		renderer.setBackgroundColor(Color.TRANSPARENT); // setBackgroundColor是整个属性集合的背景
        // This value is overwritten a few lines below by labelsColor, so the argument decides the
        // final label colour.
        renderer.setLabelsColor(Color.TRANSPARENT);
		renderer.setAxesColor(axesColor);
		renderer.setShowAxes(false);

		renderer.setLabelsColor(labelsColor);
		renderer.setShowGrid(false);
		renderer.setGridColor(Color.BLUE);
		renderer.setXLabels(20);
		renderer.setYLabels(20);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setPointSize(2);
		renderer.setShowLegend(false); // 设置是否显现图例
		renderer.setLegendTextSize(0); // 设置图例文字大小
        renderer.setShowLabels(false);
		renderer.setShowTickMarks(false);
		// Zero margins let the line use the whole view area.
		renderer.setMargins(new int[]{0, 0, 0, 0});
        renderer.setMarginsColor(Color.TRANSPARENT);
		renderer.setLabelsTextSize(0);
		renderer.setAxisTitleTextSize(0);
		renderer.setClickEnabled(true);
	}

	/** 更新图表 */
	public void updateChart(int y) {
		addY = y;
		// The series is taken out of the dataset while a point is added and put back afterwards,
		// so it stays the only series.
		mDataset.removeSeries(series);
		int length = series.getItemCount();
		if (length > 5000) {
		}

		series.add(addX++, addY); // 增加数据点
		// With xMax = 50, the 52nd call adds the point x = 50 and leaves addX at 51, so the axis
		// becomes 1 to 51; every later call shifts both ends by one.
		if (addX > xMax) {
			renderer.setXAxisMin(addX - xMax);
			renderer.setXAxisMax(addX);
		}
		mDataset.addSeries(series);
		// invalidate only works on the UI thread, so updateChart must be called from it.
		chart.invalidate(); // 重画视图
	}


}
