/*
 * ConditionView is the base view for weather conditions. It styles six text paints from style
 * resources and caches one line height for each paint. It also switches between a selected and an
 * unselected background drawable. A subclass opts into selection by overriding isSelectable, and
 * setSelectedValue ignores any change until it does. A subclass that changes a paint's text size
 * after construction must call measureLineHeights again, or the cached heights go stale.
 */
package com.zalvira.beweather.condition;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;

import com.zalvira.beweather.WidgetDrawables;
import com.zalvira.beweather.StyleRes;

public class ConditionView extends View {
	protected TextPaint primaryPaint		= new TextPaint(Paint.ANTI_ALIAS_FLAG);
	protected TextPaint secondaryPaint		= new TextPaint(Paint.ANTI_ALIAS_FLAG);
	protected TextPaint tertiaryPaint		= new TextPaint(Paint.ANTI_ALIAS_FLAG);
	protected TextPaint detailPaint			= new TextPaint(Paint.ANTI_ALIAS_FLAG);
	protected TextPaint labelPaint			= new TextPaint(Paint.ANTI_ALIAS_FLAG);
	protected TextPaint unitPaint			= new TextPaint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Each height is the font's full line advance for its paint. It is set only by
	 * measureLineHeights, so it goes stale after a text size change until that method runs again.
	 */
	protected float primaryLineHeight;
	protected float secondaryLineHeight;
	protected float tertiaryLineHeight;

	protected float detailLineHeight;
	protected float labelLineHeight;
	protected float unitLineHeight;
	
	/**
	 * Changes only through setSelectedValue, so it stays false for any view whose isSelectable
	 * returns false.
	 */
	private boolean selected;
	
	public ConditionView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);

		TextAppearanceSpan primaryStyle = new TextAppearanceSpan(getContext(), StyleRes.primaryStyle);
		primaryStyle.updateDrawState(primaryPaint);
		
		TextAppearanceSpan secondaryStyle = new TextAppearanceSpan(getContext(), StyleRes.secondaryStyle);
		secondaryStyle.updateDrawState(secondaryPaint);
		
		TextAppearanceSpan tertiaryStyle = new TextAppearanceSpan(getContext(), StyleRes.tertiaryStyle);
		tertiaryStyle.updateDrawState(tertiaryPaint);
		
		TextAppearanceSpan detailStyle = new TextAppearanceSpan(getContext(), StyleRes.detailStyle);
		detailStyle.updateDrawState(detailPaint);
		
		TextAppearanceSpan labelStyle = new TextAppearanceSpan(getContext(), StyleRes.labelStyle);
		labelStyle.updateDrawState(labelPaint);
		
		TextAppearanceSpan unitStyle = new TextAppearanceSpan(getContext(), StyleRes.unitStyle);
		unitStyle.updateDrawState(unitPaint);
		
		// Must come after the updateDrawState calls, because the heights are read from the styled
		// font metrics.
		measureLineHeights();
		
		// updateBackground is overridable and runs here during the base constructor, so a subclass
		// override runs before that subclass's own fields are assigned.
		updateBackground();
	}

	public boolean isSelectable() { return false; }
	
	/**
	 * Returns early when the view is not selectable or the value is unchanged, so the background
	 * drawable is reloaded only on a real change.
	 */
	public final void setSelectedValue(boolean selected) {
		if (!isSelectable())
			return;
		if (selected != this.selected){
			
			this.selected = selected;
			updateBackground();
		}
	}
	
	public final boolean getSelected() {
		return selected;
	}
	
	
	protected final void measureLineHeights() {
		Paint.FontMetrics metrics = primaryPaint.getFontMetrics();
		// Ascent is negative, so this adds the three metrics together. For example, ascent -30,
		// descent 8 and leading 2 give 2 + 30 + 8 = 40.
		primaryLineHeight = metrics.leading - metrics.ascent + metrics.descent;
		
		metrics = secondaryPaint.getFontMetrics();
		secondaryLineHeight = metrics.leading - metrics.ascent + metrics.descent;
	
		metrics = tertiaryPaint.getFontMetrics();
		tertiaryLineHeight = metrics.leading - metrics.ascent + metrics.descent;
		
		metrics = detailPaint.getFontMetrics();
		detailLineHeight = metrics.leading - metrics.ascent + metrics.descent;
		
		metrics = labelPaint.getFontMetrics();
		labelLineHeight = metrics.leading - metrics.ascent + metrics.descent;
		
		metrics = unitPaint.getFontMetrics();
		unitLineHeight = metrics.leading - metrics.ascent + metrics.descent;
		
	}
	
	/**
	 * Empty hook that subclasses override to rebuild their display data from their condition.
	 */
	protected void updateContent() {
		
	}
	protected void updateBackground() {
		if (selected) {
	        setBackgroundDrawable(getContext().getResources().getDrawable(WidgetDrawables.selectedBackground));
		} else {
	        setBackgroundDrawable(getContext().getResources().getDrawable(WidgetDrawables.unselectedBackground));
		}
	}

}
