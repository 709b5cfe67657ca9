/*
 * Draws one condition's moon summary: a moon icon on the left and, beside it, the phase text, a
 * sun row with rise and set times, and a moon row when moonrise and moonset are both present.
 * updateContent reads every value from the condition and loads the bitmaps. onMeasure and onDraw
 * then use the summaryLines count, two or three, for the height and for whether the moon row is
 * drawn. The rise and set times are right-aligned in two columns so the sun and moon rows line up.
 */
package com.zalvira.beweather.condition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;

import com.zalvira.beweather.DrawableIds;
import com.zalvira.beweather.data.Condition;
import com.zalvira.beweather.data.WeatherIcons;

public final class MoonSummaryView extends ConditionView
{

	/**
	 * The constructor calls updateContent, so every text and bitmap exists before the first
	 * measure or draw.
	 */
	public MoonSummaryView( Condition condition, WeatherIcons weatherIcons, Context context )
	{
		super( context, null );

		this.condition = condition;
		this.weatherIcons = weatherIcons;

		textPaint = new Paint();

		final float scale = getResources().getDisplayMetrics().density;
		// Gives 6 dp of padding on each side, e.g. 18 px at density 3.
		final int padding = (int) (6 * scale);

		setPadding( padding, padding, padding, padding );

		updateContent();
	}

	@Override
	protected final void onMeasure( int widthSpec, int heightSpec )
	{
		int width = MeasureSpec.getSize( widthSpec );
		int widthMode = MeasureSpec.getMode( widthSpec );
		int height = MeasureSpec.getSize( heightSpec );
		int heightMode = MeasureSpec.getMode( heightSpec );

		int stringHeight = (int) primaryLineHeight;

		// Height is the padding plus the taller of the text block and the icon: three lines of 20
		// px beside a 64 px icon give 64 plus the padding.
		height = getPaddingTop() + getPaddingBottom();
		height += Math.max( stringHeight * summaryLines.length, iconBitmap.getHeight() );

		int riseWidth = Math.max( (int) primaryPaint.measureText( sunriseText ), (int) primaryPaint.measureText( moonriseText ) );
		int setWidth = Math.max( (int) primaryPaint.measureText( sunsetText ), (int) primaryPaint.measureText( moonsetText ) );

		int phaseWidth = (int) primaryPaint.measureText( phaseText );

		setMeasuredDimension( width, height );
	}

	@Override
	protected final void onDraw( Canvas canvas )
	{
		int width = getWidth();
		int height = getHeight();
		int leftOffset = getPaddingLeft();
		int rightOffset = getPaddingRight();
		int bottomOffset = getPaddingBottom();
		int topOffset = getPaddingTop();

		int riseWidth = Math.max( (int) primaryPaint.measureText( sunriseText ), (int) primaryPaint.measureText( moonriseText ) );
		int setWidth = Math.max( (int) primaryPaint.measureText( sunsetText ), (int) primaryPaint.measureText( moonsetText ) );

		// Centers the icon vertically against the left padding.
		canvas.drawBitmap( iconBitmap, leftOffset, (height - iconBitmap.getHeight()) / 2, null );

		int x;
		int y;

		// The text column starts 8 px right of the icon, with its first row at the top padding.
		x = leftOffset + iconBitmap.getWidth() + 8;
		y = topOffset;

		primaryPaint.setTextAlign( Align.LEFT );
		// Subtracting the descent puts the text's bottom on the row's lower edge; row k ends at y
		// plus k line heights.
		canvas.drawText( phaseText, x, y + primaryLineHeight - primaryPaint.descent(), primaryPaint );
		// The sun and moon icons are centered vertically in the second and third rows.
		canvas.drawBitmap( sunIconBitmap, x, y + primaryLineHeight + (primaryLineHeight - sunIconBitmap.getHeight()) / 2f, null );

		if ( summaryLines.length > 2 )
		{
			canvas.drawBitmap( moonIconBitmap, x, y + 2 * primaryLineHeight + (primaryLineHeight - moonIconBitmap.getHeight()) / 2f, null );
		}

		// The time columns start 8 px after the sun icon's width.
		x += sunIconBitmap.getWidth() + 8;

		// Right-aligns at x plus riseWidth, then 8 px and setWidth further. Each width is the
		// wider of the sun and moon strings, so rise and set times line up across both rows.
		primaryPaint.setTextAlign( Align.RIGHT );
		canvas.drawText( sunriseText, x + riseWidth, y + 2 * primaryLineHeight - primaryPaint.descent(), primaryPaint );
		canvas.drawText( sunsetText, x + riseWidth + 8 + setWidth, y + 2 * primaryLineHeight - primaryPaint.descent(), primaryPaint );

		if ( summaryLines.length > 2 )
		{
			canvas.drawText( moonriseText, x + riseWidth, y + 3 * primaryLineHeight - primaryPaint.descent(), primaryPaint );
			canvas.drawText( moonsetText, x + riseWidth + 8 + setWidth, y + 3 * primaryLineHeight - primaryPaint.descent(), primaryPaint );
		}
	}

	@Override
	protected final void updateContent()
	{
		// The moon row exists only when both the moonrise and moonset objects are present;
		// otherwise there are two lines.
		if ( condition.getObject( "moonrise" ) != null && condition.getObject( "moonset" ) != null )
		{
			summaryLines = new String[ 3 ];
			summaryLines[ 0 ] = condition.getText( "moonphase" );
			summaryLines[ 1 ] = "Sun " + condition.getText( "sunrise" ) + "-" + condition.getText( "sunset" );
			summaryLines[ 2 ] = "Moon " + condition.getText( "moonrise" ) + "-" + condition.getText( "moonset" );
		}
		else
		{
			summaryLines = new String[ 2 ];
			summaryLines[ 0 ] = condition.getText( "moonphase" );
			summaryLines[ 1 ] = "Sun " + condition.getText( "sunrise" ) + "-" + condition.getText( "sunset" );
		}

		phaseText = condition.getText( "moonphase" );
		sunriseText = condition.getText( "sunrise" );
		sunsetText = condition.getText( "sunset" );
		moonriseText = condition.getText( "moonrise" );
		moonsetText = condition.getText( "moonset" );

		// Requests the moon icon named by moonicon at 64. The small sun and moon row icons come
		// from app drawables.
		iconBitmap = weatherIcons.getScaledBitmap( condition.getText( "moonicon" ), 64 );
		moonIconBitmap = BitmapFactory.decodeResource( getResources(), DrawableIds.moon );
		sunIconBitmap = BitmapFactory.decodeResource( getResources(), DrawableIds.sun );
	}

	private Paint textPaint;
	private Bitmap iconBitmap;
	private Condition condition;
	private WeatherIcons weatherIcons;
	private Bitmap sunIconBitmap;
	private Bitmap moonIconBitmap;
	/**
	 * Holds two or three lines. Its length decides the measured height and whether the moon row is
	 * drawn.
	 */
	private String[] summaryLines;
	private String phaseText;
	private String sunriseText;
	private String sunsetText;
	private String moonriseText;
	private String moonsetText;
}
