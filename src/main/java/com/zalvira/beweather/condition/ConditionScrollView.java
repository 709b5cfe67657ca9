/*
 * Shows one condition view per vector element in a horizontal strip, as detailed or summary views,
 * and keeps at most one of them selected. Taps go from onClick to selectView, which toggles the
 * tapped view, clears the others, stores the chosen condition and tells the SelectionListener,
 * which reads it back through getCondition. A posted InitialSelector selects the first view after
 * the constructor has returned.
 */
package com.zalvira.beweather.condition;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zalvira.beweather.data.Condition;
import com.zalvira.beweather.data.WeatherIcons;

import java.util.Vector;

public final class ConditionScrollView extends HorizontalScrollView implements View.OnClickListener, ConditionSource
{
	/**
	 * HorizontalScrollView takes one direct child, so every condition view goes into this row, and
	 * InitialSelector reads its first child.
	 */
	LinearLayout container;

	public ConditionScrollView( Vector conditions, boolean detailed, WeatherIcons weatherIcons, Context context )
	{
		super( context, null );

		this.conditions = conditions;

		setHorizontalScrollBarEnabled( false );

		container = new LinearLayout( context );
		container.setOrientation( LinearLayout.HORIZONTAL );
		container.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
		addView( container );

		// Builds one view per condition, in vector order. Each view reports its taps to onClick.
		for ( int c = 0; c < conditions.size(); c++ )
		{
			ConditionView view;

			if ( detailed )
			{
				view = new ForecastDetailView( (Condition) conditions.elementAt( c ), weatherIcons, context );
			}
			else
			{
				view = new ForecastSummaryView( (Condition) conditions.elementAt( c ), weatherIcons, context );
			}

			view.setOnClickListener( this );
			container.addView( view );
		}

		// Posting defers the first selection, so a listener set right after the constructor still
		// receives it.
		post( new InitialSelector( this ) );
	}

	@Override
	public final void onClick( View v )
	{
		// Only selectable ConditionView children react to taps.
		if ( v instanceof ConditionView )
		{
			ConditionView view = (ConditionView) v;

			if ( view.isSelectable() )
			{
				selectView( view );
			}
		}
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

	void selectView( ConditionView view )
	{
		if ( view.isSelectable() )
		{
			// Tapping the selected view again clears it and notifies the listener, whose
			// getCondition call then returns null.
			if ( view.getSelected() )
			{
				view.setSelectedValue( false );
				selectedCondition = null;
				if ( listener != null )
				{
					listener.onSelected( this );
				}
			}
			else
			{
				int selectedIndex = -1;
				int clearedIndex = -1;

				// Marks the tapped view and clears every other selected view. clearedIndex records
				// the index of the last view cleared.
				for ( int c = 0; c < container.getChildCount(); c++ )
				{
					View child = container.getChildAt( c );

					if ( child instanceof ConditionView )
					{
						ConditionView conditionView = (ConditionView) child;

						if ( conditionView == view )
						{
							conditionView.setSelectedValue( true );
							selectedIndex = c;
						}
						else if ( conditionView.getSelected() )
						{
							conditionView.setSelectedValue( false );
							clearedIndex = c;
						}
					}
				}

				// The indexes are equal only when both stay -1: the view is not in the row and
				// nothing else was selected, so nothing changes.
				if ( clearedIndex != selectedIndex )
				{
					view.setSelectedValue( true );

					// Only a ForecastSummaryView updates selectedCondition and notifies the
					// listener.
					if ( view instanceof ForecastSummaryView )
					{
						ForecastSummaryView forecastView = (ForecastSummaryView) view;
						selectedCondition = forecastView.getCondition();

						if ( listener != null )
						{
							listener.onSelected( this );
						}
					}
				}
			}
		}
	}

	private Vector conditions;
	/**
	 * Null while no view is selected.
	 */
	private Condition selectedCondition;
	private SelectionListener listener;
}
