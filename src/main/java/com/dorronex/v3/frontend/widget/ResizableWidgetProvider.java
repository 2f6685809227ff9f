package com.dorronex.v3.frontend.widget;

/**
 * The home-screen widget registered in the manifest: one resizable widget that draws any stored
 * layout through the shared update path.
 */
public class ResizableWidgetProvider extends UnifiedWidgetProvider
{
}
