package com.zalvira.beweather;

/**
 * Listener for the workspace's scrolling; it has no members.
 */
public interface WorkspaceScrollListener
{
}
