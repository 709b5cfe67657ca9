package com.zalvira.beweather.condition;

public interface SelectionListener
{
	/**
	 * Called on selection changes; read the new value from source.getCondition().
	 */
	public void onSelected( ConditionSource source );
}
