// Stand-in for MPAndroidChart's LineChart (not served on Maven Central): draws the data sets, axes and limit lines of its LineData.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;

import chart.data.LineDataProvider;

/**
 * Extends View directly and has no viewport; MPAndroidChart's LineChart builds on
 * BarLineChartBase, which lets the user drag, zoom and highlight by touch.
 */
public class LineChart extends View implements LineDataProvider {
    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Transformer leftTransformer = new Transformer();
    private final Transformer rightTransformer = new Transformer();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private String noDataText = "No chart data available.";
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true, dragEnabled = true, scaleEnabled = true, pinchZoom;
    private float visibleXRangeMaximum;
    private float lowestVisibleX, highestVisibleX;
    private Highlight[] highlighted;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final float density;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        notifyDataSetChanged();
        invalidate();
    }

    @Override
    public LineData getData() {
        return data;
    }

    @Override
    public LineData getLineData() {
        return data;
    }

    /** Recomputes the data's bounds after entries or data sets changed. */
    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
    }

    public void highlightValues(Highlight[] highs) {
        highlighted = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    @Override
    public YAxis getAxis(YAxis.AxisDependency dependency) {
        return dependency == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
    }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency dependency) {
        return dependency == YAxis.AxisDependency.LEFT ? leftTransformer : rightTransformer;
    }

    @Override
    public boolean isInverted(YAxis.AxisDependency dependency) {
        return false;
    }

    @Override
    public float getLowestVisibleX() {
        return lowestVisibleX;
    }

    @Override
    public float getHighestVisibleX() {
        return highestVisibleX;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /**
     * The touch, drag, scale and pinch flags are only stored and read nowhere in this stub; in
     * MPAndroidChart they switch its gestures on and off.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /** Shows at most this many x units, from the lowest x on. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        // The window stays fixed at the lowest x in this stub and cannot be scrolled; in
        // MPAndroidChart this caps how far the chart zooms out, and the user can drag to the rest.
        visibleXRangeMaximum = maxXRange;
    }

    /**
     * The Description is never drawn in this stub; MPAndroidChart draws its text in the lower
     * right corner while it is enabled.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.reset();
        paint.setAntiAlias(true);
        if (data == null || data.getEntryCount() == 0) {
            if (!TextUtils.isEmpty(noDataText)) {
                paint.setColor(Color.rgb(247, 189, 51));
                paint.setTextSize(12 * density);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }
        float pad = 4 * density;
        float labelHeight = xAxis.getTextSize() * density + pad;
        boolean legendShown = legend.isEnabled() && hasLabels();
        float bottom = pad + (legendShown ? labelHeight : 0)
                + (xAxis.isEnabled() && xAxis.getPosition() != XAxis.XAxisPosition.TOP ? labelHeight : 0);
        float top = pad + (xAxis.isEnabled() && xAxis.getPosition() == XAxis.XAxisPosition.TOP ? labelHeight : 0);
        content.set(getPaddingLeft() + pad + labelWidth(axisLeft), getPaddingTop() + top,
                getWidth() - getPaddingRight() - pad - labelWidth(axisRight), getHeight() - getPaddingBottom() - bottom);

        float[] x = xAxis.range(data.getXMin(), data.getXMax());
        if (visibleXRangeMaximum > 0 && x[1] - x[0] > visibleXRangeMaximum) {
            x[1] = x[0] + visibleXRangeMaximum;
        }
        lowestVisibleX = x[0];
        highestVisibleX = x[1];
        for (YAxis.AxisDependency side : YAxis.AxisDependency.values()) {
            float[] y = getAxis(side).range(data.getYMin(side), data.getYMax(side));
            getTransformer(side).prepareMatrix(x[0], x[1] - x[0], y[0], y[1] - y[0], content);
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawXAxis(canvas, x[0], x[1]);
        drawYAxis(canvas, axisLeft);
        drawYAxis(canvas, axisRight);
        drawLimitLines(canvas, true);
        canvas.save();
        canvas.clipRect(content.left, content.top - pad, content.right, content.bottom);
        for (ILineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, (LineDataSet) set);
        }
        canvas.restore();
        drawLimitLines(canvas, false);
        if (legendShown) {
            drawLegend(canvas, getHeight() - getPaddingBottom() - pad);
        }
    }

    private boolean hasLabels() {
        for (ILineDataSet set : data.getDataSets()) {
            if (!TextUtils.isEmpty(((LineDataSet) set).getLabel())) return true;
        }
        return false;
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled()) {
            return 0;
        }
        paint.setTextSize(axis.getTextSize() * density);
        float[] y = axis.range(data.getYMin(axis.getAxisDependency()), data.getYMax(axis.getAxisDependency()));
        float width = 0;
        for (float value : axis.labelValues(y[0], y[1])) {
            width = Math.max(width, paint.measureText(axis.getFormattedLabel(value)));
        }
        return width + 4 * density;
    }

    private void linePaint(int color, float width, android.graphics.PathEffect effect) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setPathEffect(effect);
    }

    private void textPaint(ComponentBase axis, Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        paint.setColor(axis.getTextColor());
        paint.setTextSize(axis.getTextSize() * density);
        paint.setTextAlign(align);
    }

    private void drawXAxis(Canvas canvas, float min, float max) {
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float[] pt = new float[2];
        for (float value : xAxis.labelValues(min, max)) {
            pt[0] = value;
            leftTransformer.pointValuesToPixel(pt);
            if (xAxis.drawGridLines) {
                linePaint(xAxis.gridColor, density, xAxis.gridDashPathEffect);
                canvas.drawLine(pt[0], content.top, pt[0], content.bottom, paint);
            }
            textPaint(xAxis, Paint.Align.CENTER);
            canvas.drawText(xAxis.getFormattedLabel(value), pt[0],
                    top ? content.top - 2 * density : content.bottom + paint.getTextSize() + 2 * density, paint);
        }
        linePaint(xAxis.axisLineColor, xAxis.axisLineWidth * density, null);
        float y = top ? content.top : content.bottom;
        canvas.drawLine(content.left, y, content.right, y, paint);
    }

    private void drawYAxis(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled()) {
            return;
        }
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        Transformer transformer = getTransformer(axis.getAxisDependency());
        float[] range = axis.range(data.getYMin(axis.getAxisDependency()), data.getYMax(axis.getAxisDependency()));
        float[] pt = new float[2];
        for (float value : axis.labelValues(range[0], range[1])) {
            pt[1] = value;
            transformer.pointValuesToPixel(pt);
            if (axis.drawGridLines) {
                linePaint(axis.gridColor, density, axis.gridDashPathEffect);
                canvas.drawLine(content.left, pt[1], content.right, pt[1], paint);
            }
            textPaint(axis, left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(axis.getFormattedLabel(value), left ? content.left - 2 * density : content.right + 2 * density,
                    pt[1] + paint.getTextSize() / 3, paint);
        }
        if (axis.drawZeroLine && range[0] < 0 && range[1] > 0) {
            pt[1] = 0;
            transformer.pointValuesToPixel(pt);
            linePaint(axis.gridColor, density, null);
            canvas.drawLine(content.left, pt[1], content.right, pt[1], paint);
        }
        linePaint(axis.axisLineColor, axis.axisLineWidth * density, null);
        float x = left ? content.left : content.right;
        canvas.drawLine(x, content.top, x, content.bottom, paint);
    }

    private void drawLimitLines(Canvas canvas, boolean behindData) {
        float[] pt = new float[2];
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled() || axis.drawLimitLinesBehindData != behindData) {
                continue;
            }
            for (LimitLine line : axis.limitLines) {
                pt[1] = line.limit;
                getTransformer(axis.getAxisDependency()).pointValuesToPixel(pt);
                linePaint(line.lineColor, line.lineWidth * density, line.dashPathEffect);
                canvas.drawLine(content.left, pt[1], content.right, pt[1], paint);
                if (TextUtils.isEmpty(line.label)) {
                    continue;
                }
                String position = line.labelPosition.name();
                boolean right = position.startsWith("RIGHT");
                textPaint(line, right ? Paint.Align.RIGHT : Paint.Align.LEFT);
                paint.setColor(line.lineColor);
                float offset = 2 * density + line.lineWidth * density;
                canvas.drawText(line.label, right ? content.right - offset : content.left + offset,
                        position.endsWith("TOP") ? pt[1] - offset : pt[1] + offset + paint.getTextSize(), paint);
            }
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        float[] pts = new float[count * 2];
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            pts[2 * i] = e.getX();
            pts[2 * i + 1] = e.getY();
        }
        getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
        Path path = new Path();
        path.moveTo(pts[0], pts[1]);
        for (int i = 2; i < pts.length; i += 2) {
            float px = pts[i - 2], py = pts[i - 1], cx = pts[i], cy = pts[i + 1];
            if (set.mode == LineDataSet.Mode.LINEAR) {
                path.lineTo(cx, cy);
            } else if (set.mode == LineDataSet.Mode.STEPPED) {
                path.lineTo(cx, py);
                path.lineTo(cx, cy);
            } else {
                float mid = (px + cx) / 2;
                path.cubicTo(mid, py, mid, cy, cx, cy);
            }
        }
        if (set.drawFilled) {
            Path fill = new Path(path);
            // The fill always closes at the bottom of the plot area in this stub; MPAndroidChart's
            // default fill formatter picks the closing level from the data and axis range, such as
            // zero when the data set spans it.
            fill.lineTo(pts[pts.length - 2], content.bottom);
            fill.lineTo(pts[0], content.bottom);
            fill.close();
            if (set.fillDrawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                set.fillDrawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                set.fillDrawable.draw(canvas);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setPathEffect(null);
                paint.setColor(set.fillColor);
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
        }
        linePaint(set.color, set.lineWidth * density, set.dashPathEffect);
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        float radius = set.circleRadius * density;
        for (int i = 0; i < pts.length; i += 2) {
            if (set.drawCircles) {
                paint.setColor(set.circleColor);
                canvas.drawCircle(pts[i], pts[i + 1], radius, paint);
                if (set.drawCircleHole) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(pts[i], pts[i + 1], radius / 2, paint);
                }
            }
            if (set.drawValues) {
                paint.setColor(set.valueTextColor);
                paint.setTextSize(set.valueTextSize * density);
                paint.setTextAlign(Paint.Align.CENTER);
                float y = set.getEntryForIndex(i / 2).getY();
                // Values print as whole numbers or through String.valueOf; MPAndroidChart formats
                // them with the data set's value formatter, by default with a number of decimals
                // derived from the data's range.
                canvas.drawText(y == Math.round(y) ? String.valueOf(Math.round(y)) : String.valueOf(y),
                        pts[i], pts[i + 1] - radius - 2 * density, paint);
            }
        }
        if (highlighted != null && set.drawHighlightIndicators) {
            float[] pt = new float[2];
            for (Highlight h : highlighted) {
                if (data.getDataSetByIndex(h.getDataSetIndex()) != set) continue;
                pt[0] = h.getX();
                pt[1] = h.getY();
                getTransformer(set.getAxisDependency()).pointValuesToPixel(pt);
                // Only the vertical highlight line is drawn; MPAndroidChart by default also draws
                // a horizontal line through the highlighted value.
                linePaint(set.highLightColor, density, null);
                canvas.drawLine(pt[0], content.top, pt[0], content.bottom, paint);
            }
        }
    }

    private void drawLegend(Canvas canvas, float baseline) {
        float x = content.left;
        float size = 8 * density;
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(legend.getTextSize() * density);
        for (ILineDataSet s : data.getDataSets()) {
            LineDataSet set = (LineDataSet) s;
            if (TextUtils.isEmpty(set.getLabel())) continue;
            float mid = baseline - paint.getTextSize() / 3;
            if (legend.getForm() == Legend.LegendForm.LINE) {
                linePaint(set.color, set.formLineWidth * density, set.formLineDashEffect);
                canvas.drawLine(x, mid, x + size, mid, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.color);
                canvas.drawRect(x, mid - size / 2, x + size, mid + size / 2, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setPathEffect(null);
            paint.setColor(legend.getTextColor());
            canvas.drawText(set.getLabel(), x + size + 2 * density, baseline, paint);
            x += size + 10 * density + paint.measureText(set.getLabel());
        }
    }
}
