/*
 * Shadows AppWidgetManager so that an update addressed to a provider reaches every widget of that
 * provider: it looks up the provider's widget ids and passes them to the id-based update.
 */
package com.weather.forecast;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's part of an update by provider: as on a phone, every widget of that provider
 * gets the views. Robolectric's own widget manager only takes updates by widget id.
 */
@Implements(AppWidgetManager.class)
public class WidgetHost extends ShadowAppWidgetManager {
	/**
	 * The real manager behind this shadow, used to look up the provider's widget ids.
	 */
	@RealObject
	private AppWidgetManager manager;

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(manager.getAppWidgetIds(provider), views);
	}
}
