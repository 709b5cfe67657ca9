/*
 * Gives a selection listener the condition chosen in the view that reported the selection.
 */
package com.zalvira.beweather.condition;

import com.zalvira.beweather.data.Condition;

public interface ConditionSource
{
	public Condition getCondition();
}
