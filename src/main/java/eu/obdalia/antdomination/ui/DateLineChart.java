/*
 * Draws a filled line chart of integer values over timestamps. setData stores the series, finds
 * the largest value and the first and last dates, then requests a redraw. onDraw scales each point
 * into the padded area, closes the shape along the baseline and fills it. It then draws the two
 * axes, the maximum value with a shadow, and the first and last dates below the x axis.
 */
package eu.obdalia.antdomination.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;

import java.util.Date;

public class DateLineChart extends View {
    /**
     * Parallel arrays; null means there is nothing to draw.
     */
    private long[] dates;
    private int[] values;
    /**
     * Stroke width in pixels, also reserved as an inset when onDraw computes the drawing area.
     */
    int lineWidth = Util.dpToPx(1);
    long minDate, maxDate;
    int maxValue;

    private Paint white = new Paint();
    private Paint shadow;
    private Paint chart;

    public DateLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        white.setAntiAlias(true);
        white.setDither(true);
        white.setStrokeWidth(lineWidth);

        white.setStyle(Paint.Style.STROKE);
        white.setColor(Color.WHITE);

        // Both paints copy the white paint, so they share antialiasing and stroke width. shadow is
        // translucent black for text shadows; chart is a translucent white fill.
        shadow = new Paint(white);
        shadow.setColor(0x77000000);

        chart = new Paint(white);
        chart.setColor(0x77ffffff);
        chart.setStyle(Paint.Style.FILL);
    }

    /**
     * Dates must be ascending and as long as values, because the range is taken from the first and
     * last entries. Fewer than two values, no positive value or equal first and last dates clear
     * the data so nothing is drawn.
     */
    public void setData(long[] dates, int[] values) {
        this.dates = dates;
        this.values = values;

        if(values != null && values.length > 1) {
            // Reset before the scan so a maximum from earlier data does not survive; if every
            // value is zero or negative it stays 0 and the data is cleared below.
            maxValue = 0;
            for (int value : values) {
                if (value > maxValue) {
                    maxValue = value;
                }
            }

            minDate = dates[0];
            maxDate = dates[dates.length-1];
        }
        if (values == null || values.length < 2 || maxValue == 0 || maxDate == minDate) {
            this.dates = null;
            this.values = null;
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(dates == null || values == null) {
            return;
        }

        int h = getHeight();
        int w = getWidth();
        int padding = Util.dpToPx(5);
        int font = Util.dpToPx(12);
        // Leaves room for padding on both sides, the stroke, and one line of date text at the
        // bottom.
        int canvasH = h - padding * 2 - lineWidth - font;
        int canvasW = w - padding * 2 - lineWidth;

        int dx = padding + lineWidth;
        int dy = padding + canvasH;

        Path path = new Path();
        path.moveTo(dx, dy);

        for(int k = 0; k < values.length; k++)
        {
            long relativeDate = dates[k] - minDate;
            // X is linear in time. With canvasW 300 and dates 1000, 1500 and 3000, the middle
            // point lands at dx + 300*500/2000 = dx + 75. The multiplication runs first, in long
            // arithmetic.
            long px = dx + (canvasW * relativeDate / (maxDate-minDate));
            // Screen y grows downward, so values are subtracted from the baseline dy. With canvasH
            // 200, a value of 5 out of a maximum of 10 gives dy - 100.
            int py = dy - (canvasH * values[k] / maxValue);
            path.lineTo(px, py);
        }

        // Drops to the baseline at the right edge and returns to the origin so the fill closes
        // under the curve.
        path.lineTo(dx+canvasW, dy);
        path.lineTo(dx, dy);

        canvas.drawPath(path, chart);

        int sx1 = padding;
        int sx2 = w - padding;
        int sy1 = padding;
        int sy2 = h - padding - font;


        canvas.drawLine(sx1, sy1, sx1, sy2, white);
        canvas.drawLine(sx1, sy2, sx2, sy2, white);

        // Fonts first.
        white.setTextSize(font);
        shadow.setTextSize(font);

        String maxValueText = Integer.toString(maxValue);
        // The shadow is drawn first, shifted right and down by a tenth of the font size, and the
        // white text goes on top.
        canvas.drawText(maxValueText, 0, maxValueText.length(), padding * 2 + lineWidth + font/10, padding + font/2 + font/10, shadow);
        canvas.drawText(maxValueText, 0, maxValueText.length(), padding * 2 + lineWidth, padding + font/2, white);


        String minDateText = DominantApplication.getInstance().getLocalizedString(R.string.eventDate, new Date(minDate));
        canvas.drawText(minDateText, 0, minDateText.length(), 0, dy + font, white);
        String maxDateText = DominantApplication.getInstance().getLocalizedString(R.string.eventDate, new Date(maxDate));
        int len = (int)white.measureText(maxDateText);
        // The text is measured so the last date ends exactly at the right edge.
        canvas.drawText(maxDateText, 0, maxDateText.length(), w - len, dy + font, white);
    }

}
