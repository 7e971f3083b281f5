/*
 * Draws a pie chart. setData supplies the values, one color per value and optionally one drawable
 * resource id per value. onDraw sweeps each value's share of 360 degrees clockwise from twelve
 * o'clock, then places each icon inside its slice. The pie is a circle whose diameter is the
 * view's height, anchored at the left edge.
 */
package eu.obdalia.antdomination.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/*
 * <eu.obdalia.antdomination.ui.PieChart
 * 		android:layout_width="600dp"
 * 		android:layout_height="150dp" />
 */

public class PieChart extends View {

	private ArrayList<Double> data;
	private ArrayList<Integer> colors;
	private ArrayList<Drawable> images;
	private RectF rectF = new RectF();
	private Paint piePaint = new Paint();

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		piePaint.setAntiAlias(true);
		piePaint.setDither(true);
		piePaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * colors and images must hold at least as many entries as data, because onDraw indexes them by
	 * data position. A null images argument keeps any drawables loaded earlier.
	 */
	public void setData(ArrayList<Double> data, ArrayList<Integer> colors, ArrayList<Integer> images) {
		this.data = data;
		this.colors = colors;

		if (images != null) {
			this.images = new ArrayList<>();
			for (int i = 0; i < images.size(); i++) {
				this.images.add(getContext().getResources().getDrawable(images.get(i)));
			}
		}

		invalidate();
	}

	/**
	 * Gives each value's share of the total in degrees; for example, values 1 and 3 (total 4) give
	 * 90 and 270.
	 */
	private float[] pieSegment() {
		float[] segment = new float[data.size()];
		float total = getTotal();
		for (int i = 0; i < data.size(); i++) {
			segment[i] = (float) (data.get(i) / total * 360.0);
		}
		return segment;
	}

	private float getTotal() {
		float total = 0;
		for (double data : data) {
			total += data;
		}
		return total;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int viewWidth = widthMeasureSpec;
		int viewHeight = heightMeasureSpec;

		super.onMeasure(viewWidth, viewHeight < viewWidth ? viewWidth : viewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (data != null) {
			int height = getHeight();

			rectF.set(0, 0, height, height);

			float[] angle = pieSegment();
			float startAngle = 0;
			float sweepAngle = 0;
			// Android arcs start at three o'clock, so -90 moves the first slice to the top.
			float offsetAngle = -90;

			for (int i = 0; i < angle.length; i++) {
				piePaint.setColor(colors.get(i));
				startAngle += sweepAngle;
				sweepAngle = angle[i];

				canvas.drawArc(rectF, startAngle + offsetAngle, sweepAngle, true, piePaint);
			}

			if (images != null) {
				startAngle = 0; sweepAngle = 0;

				for (int i = 0; i < angle.length; i++) {
					int iconSize = height / 10; // TODO: adapt to drawable image
					startAngle += sweepAngle;
					sweepAngle = angle[i];
					// The slice's middle angle, which is where its icon is placed.
					double angleDeg = startAngle + sweepAngle / 2 + offsetAngle;

					// Icons sit 7/20 of the height from the center, 5/20 for slices wider than 90
					// degrees, and at the center for a full circle. Example: height 200 and a
					// first slice of 90 degrees give angle -45 and radius 70, so x = 100 + 49 =
					// 149 and y = 100 - 49 = 51, with a 40 px icon box centered there.
					int radius = height*7/20;
					if (sweepAngle > 90) {
						radius = height*5/20; // Move towards center
					}
					if (sweepAngle == 360) {
						radius = 0;
					}
					// iconSize is a half-width, so each icon spans 2 * iconSize; slices under 30
					// degrees shrink it to 80%.
					if (sweepAngle < 30) {
						iconSize = (int) (iconSize * 0.8); // Reduce size
					}

					int x = height / 2 + (int) (radius * Math.cos(Math.toRadians(angleDeg)));
					int y = height / 2 + (int) (radius * Math.sin(Math.toRadians(angleDeg)));

					images.get(i).setBounds(x - iconSize, y - iconSize, x + iconSize, y + iconSize);
					images.get(i).draw(canvas);
				}
			}
		}
	}

}
