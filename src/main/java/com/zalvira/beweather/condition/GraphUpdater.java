/*
 * Posted by the graph's constructor, it picks the condition under the initial cursor and reports
 * it to any listener set by then.
 */
package com.zalvira.beweather.condition;

final class GraphUpdater implements Runnable
{

	final TemperatureGraphView graph;

	GraphUpdater( TemperatureGraphView graph )
	{
		this.graph = graph;
	}

	@Override
	public final void run()
	{
		graph.updateSelection();
		if ( graph.listener != null )
		{
			graph.listener.onSelected( graph );
		}
	}
}
