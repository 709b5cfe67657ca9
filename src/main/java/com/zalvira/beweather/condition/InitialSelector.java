/*
 * Posted by the scroll view's constructor, it selects the first condition view, if there is one,
 * once construction and listener setup have run.
 */
package com.zalvira.beweather.condition;

final class InitialSelector implements Runnable
{

	final ConditionScrollView scroller;

	InitialSelector( ConditionScrollView view )
	{
		scroller = view;
	}

	@Override
	public final void run()
	{
		if ( scroller.container.getChildCount() > 0 )
		{
			scroller.selectView( (ConditionView) scroller.container.getChildAt( 0 ) );
		}
	}
}
