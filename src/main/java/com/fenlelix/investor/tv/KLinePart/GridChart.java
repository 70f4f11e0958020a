package com.fenlelix.investor.tv.KLinePart;

import android.content.Context;
import android.view.View;

/**
 * The chart view whose touch events ITouchEventNotify passes on to each ITouchEventResponse.
 */
public class GridChart extends View {

	public GridChart(Context context) {
		super(context);
	}
}
