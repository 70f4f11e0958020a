/*
 * Callback given the wheel and the index of the clicked item.
 */
package com.prisara.view;

public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
