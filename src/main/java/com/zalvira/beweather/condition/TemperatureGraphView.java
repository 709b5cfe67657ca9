/*
 * Draws a forecast vector as a smoothed temperature curve with a precipitation-probability curve
 * over it, a band of hour ticks above, and a vertical cursor that the user drags to pick a
 * condition. Touches store the cursor x, updateSelection maps it to the nearest condition, and the
 * SelectionListener is told when that choice changes. A GraphUpdater posted at construction makes
 * the first choice. The curve paths are built on the first draw with two or more conditions and
 * then reused, and the min and max temperatures found then label the vertical scale.
 */
package com.zalvira.beweather.condition;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.zalvira.beweather.data.Condition;

import java.util.Vector;

/**
 * This view displays a graph of the temperatures in a vector
 * of forecasts. The vector must contain at least two elements.
 *
 */
public final class TemperatureGraphView extends ConditionView implements View.OnTouchListener, ConditionSource
{

	/**
	 * Keeps the vector reference. Each element is read for temperature_i, pop and formattedtime
	 * when drawing.
	 */
	public TemperatureGraphView( Vector conditions, Context context )
	{
		super( context, null );

		this.conditions = conditions;

		updateContent();

		setPadding( 0, 0, 0, 0 );

		cursorPaint = new Paint();

		temperatureFillPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		temperatureFillPaint.setStyle( Style.FILL );
		temperatureFillPaint.setAntiAlias( true );

		popFillPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		popFillPaint.setStyle( Style.FILL );
		popFillPaint.setAntiAlias( true );

		popLinePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		popLinePaint.setStyle( Style.STROKE );
		popLinePaint.setPathEffect( new DashPathEffect( new float[] { 5, 5 }, 0 ) );
		popLinePaint.setAntiAlias( true );
		popLinePaint.setStrokeWidth( 2 );
		popLinePaint.setColor( Color.WHITE );

		temperatureLinePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		temperatureLinePaint.setStyle( Style.STROKE );
		temperatureLinePaint.setAntiAlias( true );
		temperatureLinePaint.setColor( Color.WHITE );
		temperatureLinePaint.setStrokeWidth( 2 );

		tickPaint = new Paint();
		tickPaint.setStyle( Style.STROKE );
		tickPaint.setStrokeWidth( 0 );
		tickPaint.setColor( Color.argb( 127, 255, 255, 255 ) );

		backgroundPaint = new Paint();
		backgroundPaint.setStyle( Style.FILL );
		backgroundPaint.setColor( Color.argb( 64, 0, 0, 0 ) );

		setOnTouchListener( this );

		// Deferred so the initial selection reaches a listener set after the constructor returns.
		post( new GraphUpdater( this ) );
	}

	@Override
	public final Condition getCondition()
	{
		return selectedCondition;
	}

	public final void setListener( SelectionListener listener )
	{
		this.listener = listener;
	}

	/**
	 * Never selectable, so tap selection in a ConditionScrollView ignores this view; the graph
	 * picks conditions by touch instead.
	 */
	@Override
	public final boolean isSelectable()
	{
		return false;
	}

	/**
	 * Height is a fixed 100 dp plus vertical padding, e.g. 300 px at density 3. Width is the spec
	 * size plus horizontal padding, whatever the mode.
	 */
	@Override
	protected final void onMeasure( int widthSpec, int heightSpec )
	{
		int width = MeasureSpec.getSize( widthSpec );
		int widthMode = MeasureSpec.getMode( widthSpec );
		int height = MeasureSpec.getSize( heightSpec );
		int heightMode = MeasureSpec.getMode( heightSpec );

		final float scale = getResources().getDisplayMetrics().density;
		final int minimumGraphHeight = (int) (100 * scale);

		int graphHeight = minimumGraphHeight;

		graphHeight += getPaddingTop() + getPaddingBottom();

		setMeasuredDimension( width + getPaddingLeft() + getPaddingRight(), graphHeight );
	}

	@Override
	protected final void onDraw( Canvas canvas )
	{
		final int width = getWidth();
		final int height = getHeight();

		final int leftMargin = getPaddingLeft();
		final int rightMargin = getPaddingRight();
		final int bottomMargin = getPaddingBottom();
		int topMargin = getPaddingTop();
		// labelMargin and tickHeight are pixel gaps above the graph; drawTimeAxis uses the same 3
		// and 11.
		final int labelMargin = 3;
		final int tickHeight = 11;

		// Height of the label area
		int labelHeight = (int) labelLineHeight + tickHeight + labelMargin + 4;

		primaryPaint.setTextAlign( Align.CENTER );
		detailPaint.setTextAlign( Align.CENTER );

		// A graph needs two conditions: the x positions divide by size() - 1.
		if ( conditions.size() > 1 )
		{

			final int availableWidth = width - leftMargin - rightMargin;
			final int availableHeight = height - topMargin - bottomMargin - labelHeight;

			// The graph area lies below the label band, so its top is shifted down by labelHeight.
			final int top = topMargin + labelHeight;

			// Both gradients run vertically over the graph area and are rebuilt on every draw,
			// unlike the paths.
			temperatureFillPaint.setShader( new LinearGradient( leftMargin, top, leftMargin, top + availableHeight, Color.rgb( 192, 192, 192 ), Color.rgb( 48, 48, 48 ), Shader.TileMode.MIRROR ) );

			popFillPaint.setShader( new LinearGradient( leftMargin, top, leftMargin, top + availableHeight, Color.rgb( 34, 145, 194 ), Color.rgb( 18, 78, 105 ), Shader.TileMode.MIRROR ) );

			// The paths are built once and then reused, keeping the coordinates computed from this
			// draw's size.
			if ( temperatureFillPath == null || temperatureLinePath == null || popFillPath == null || popLinePath == null )
			{
				// These seeds lie outside expected temperatures, so the first condition replaces
				// both bounds.
				minTemperature = 250;
				maxTemperature = -250;

				for ( Condition forecast : (Vector<Condition>) conditions )
				{
					int forecastTemperature = forecast.getInt( "temperature_i" );

					if ( forecastTemperature < minTemperature )
					{
						minTemperature = forecastTemperature;
					}

					if ( forecastTemperature > maxTemperature )
					{
						maxTemperature = forecastTemperature;
					}
				}

				// Widens an all-equal range to avoid dividing by zero below. With every
				// temperature at 20 the range becomes 20 to 21, and the curve lies along the
				// bottom.
				if ( minTemperature == maxTemperature )
				{
					maxTemperature = minTemperature + 1;
				}

				temperatureFillPath = new Path();
				temperatureLinePath = new Path();

				// The fill starts at the bottom-left corner, so closing the path encloses the area
				// under the curve.
				temperatureFillPath.moveTo( leftMargin, top + availableHeight );

				float lastX = 0;
				float lastY = 0;
				float controlDistance;

				for ( int c = 0; c < conditions.size(); c++ )
				{
					int temperature = ((Condition) conditions.elementAt( c )).getInt( "temperature_i" );

					// Integer division spaces the points evenly: width 300 with four conditions
					// gives x of 0, 100, 200 and 300 from the left margin.
					float x = leftMargin + availableWidth * c / (conditions.size() - 1);
					// Maps temperature linearly onto the graph height, min at the bottom and max
					// at the top. With top 30, height 70 and range 10 to 20, a reading of 15 lands
					// at y 65.
					float y = (top + availableHeight) - ((float) (temperature - minTemperature) * availableHeight / (maxTemperature - minTemperature));

					if ( c == 0 )
					{
						temperatureFillPath.lineTo( x, y );
						temperatureLinePath.moveTo( x, y );
					}
					else
					{
						// The control points lie one-third of the gap between the points
						// from their anchors, at the anchors' heights, so the curve is
						// flat at each data point.
						controlDistance = availableWidth / (conditions.size() - 1);
						temperatureFillPath.cubicTo( lastX + controlDistance / 3, lastY, x - controlDistance / 3, y, x, y );
						temperatureLinePath.cubicTo( lastX + controlDistance / 3, lastY, x - controlDistance / 3, y, x, y );
					}

					lastX = x;
					lastY = y;
				}

				// Drops to the bottom-right corner before closing the fill.
				temperatureFillPath.lineTo( leftMargin + availableWidth, top + availableHeight );

				temperatureFillPath.close();

				popFillPath = new Path();
				popLinePath = new Path();

				// Starts the fill at the bottom-left corner, as for the temperature fill.
				popFillPath.setLastPoint( leftMargin, top + availableHeight );

				for ( int c = 0; c < conditions.size(); c++ )
				{
					int pop = ((Condition) conditions.elementAt( c )).getInt( "pop" );

					float x = leftMargin + availableWidth * c / (conditions.size() - 1);
					// Treats pop as a percentage: 0 sits on the bottom edge and 100 on the top, so
					// 50 with height 70 is 35 px up.
					float y = (top + availableHeight) - ((float) pop * availableHeight / 100);

					if ( c == 0 )
					{
						popFillPath.lineTo( x, y );
						popLinePath.moveTo( x, y );
					}
					else
					{
						// The control points lie one-third of the gap between the points
						// from their anchors, at the anchors' heights, so the curve is
						// flat at each data point.
						controlDistance = availableWidth / (conditions.size() - 1);
						popFillPath.cubicTo( lastX + controlDistance / 3, lastY, x - controlDistance / 3, y, x, y );
						popLinePath.cubicTo( lastX + controlDistance / 3, lastY, x - controlDistance / 3, y, x, y );
					}

					lastX = x;
					lastY = y;
				}

				popFillPath.lineTo( leftMargin + availableWidth, top + availableHeight );

				popFillPath.close();

			}

			// Drawing order sets the stacking: the precipitation fill covers the temperature fill,
			// and the temperature line comes last, on top.
			canvas.drawPath( temperatureFillPath, temperatureFillPaint );
			canvas.drawPath( popFillPath, popFillPaint );
			canvas.drawPath( popLinePath, popLinePaint );
			canvas.drawPath( temperatureLinePath, temperatureLinePaint );

			labelPaint.setColor( Color.argb( 127, 255, 255, 255 ) );
			labelPaint.setTextAlign( Align.LEFT );

			// Temperature bounds label the left edge and the fixed 0 to 100% scale labels the
			// right, each at the top or bottom of the graph.
			canvas.drawText( Integer.toString( maxTemperature ) + "°", leftMargin, top + labelLineHeight - labelPaint.descent(), labelPaint );
			canvas.drawText( Integer.toString( minTemperature ) + "°", leftMargin, top + availableHeight - labelPaint.descent(), labelPaint );

			labelPaint.setTextAlign( Align.RIGHT );
			canvas.drawText( "100%", leftMargin + availableWidth, top + labelLineHeight - labelPaint.descent(), labelPaint );
			canvas.drawText( "0%", leftMargin + availableWidth, top + availableHeight - labelPaint.descent(), labelPaint );

			// The time axis fills the label band between the top padding and the graph.
			drawTimeAxis( canvas, leftMargin, topMargin, availableWidth, labelHeight );

			cursorPaint.setColor( Color.WHITE );

			// The cursor runs from just above the graph to the view's bottom, at the last touch x.
			canvas.drawLine( touchX, top - labelMargin, touchX, height, cursorPaint );

			labelPaint.setTextAlign( Align.CENTER );
			labelPaint.setColor( Color.WHITE );
			// The selected condition's time is centered over the cursor, above the tick area.
			// Before any selection it shows n/a.
			canvas.drawText( selectedCondition != null ? selectedCondition.getText( "formattedtime" ) : "n/a", touchX, top - tickHeight - labelMargin - labelPaint.descent(), labelPaint );
		}

	}

	/**
	 * Every touch event, whether down, move or up, moves the cursor and redraws, but the listener
	 * hears only when the chosen condition changes. Returning true keeps the rest of the gesture
	 * coming to this view.
	 */
	@Override
	public final boolean onTouch( View view, MotionEvent event )
	{
		int x = (int) event.getX();
		int y = (int) event.getY();

		int action = event.getAction();

		touchX = x;

		invalidate();

		Condition oldForecast = selectedCondition;

		updateSelection();

		if ( oldForecast != selectedCondition && listener != null )
		{
			listener.onSelected( this );
		}

		return true;
	}

	final void updateSelection()
	{
		// While the width is zero, before layout, the selection stays as it was.
		if ( getWidth() > 0 && conditions.size() > 0 )
		{
			// Scales touch x across the full view width to the nearest index. With width 300 and 4
			// conditions, a touch at 90 gives (270 + 150) / 300 = 1, the point at 100.
			int index = ((touchX * (conditions.size() - 1) + getWidth() / 2) / getWidth());

			// Clamps touches left or right of the view: a touch at 400 in width 300 with four
			// conditions gives 4, clamped to 3.
			if ( index <= 0 )
			{
				index = 0;
			}
			if ( index >= conditions.size() )
			{
				index = conditions.size() - 1;
			}

			selectedCondition = (Condition) conditions.elementAt( index );
		}

	}

	/**
	 * Draws a shaded band with one tick per condition. Times starting with 6 or 12 get a label and
	 * a 9 px tick, others a 4 px tick, all rising from 2 px above the band's bottom.
	 */
	private void drawTimeAxis( Canvas canvas, int left, int top, int width, int height )
	{
		labelPaint.setTextAlign( Align.CENTER );
		labelPaint.setColor( Color.argb( 127, 255, 255, 255 ) );

		canvas.drawRect( left, top, left + width, top + height, backgroundPaint );

		for ( int c = 0; c < conditions.size(); c++ )
		{
			String time = ((Condition) conditions.elementAt( c )).getText( "formattedtime" );

			// This x is measured from the canvas origin, with the same spacing as the curve
			// points.
			float x = (width * c / (conditions.size() - 1));

			if ( time.startsWith( "6" ) || time.startsWith( "12" ) )
			{
				canvas.drawText( time, x, top + height - 11 - 3 - labelPaint.descent(), labelPaint );
				canvas.drawLine( x, top + height - 2, x, top + height - 2 - 3 - 6, tickPaint );
			}
			else
			{
				canvas.drawLine( x, top + height - 2, x, top + height - 2 - 4, tickPaint );
			}
		}
	}

	/**
	 * Temperature bounds from the first path build, used for the axis labels.
	 */
	private int maxTemperature;
	private int minTemperature;
	private Paint temperatureFillPaint;
	private Paint temperatureLinePaint;
	private Paint popFillPaint;
	private Paint popLinePaint;
	private Vector conditions;
	private Path temperatureFillPath;
	private Path temperatureLinePath;
	private Path popFillPath;
	private Path popLinePath;
	/**
	 * Last touch x in view pixels. It starts at 0, so the first selection is the first condition.
	 */
	private int touchX;
	private Paint cursorPaint;
	private Condition selectedCondition;
	private Paint backgroundPaint;
	private Paint tickPaint;
	/**
	 * Package-private so GraphUpdater can notify the listener.
	 */
	SelectionListener listener;

}
