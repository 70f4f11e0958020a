/*
 * Text item source: item count, the string at each index, and a maximum length.
 */
package com.prisara.view;

public interface WheelAdapter {
	int getMaximumLength();
	String getItem(int index);
	int getItemsCount();
}
