/*
 * Callback reporting a wheel's change, with both its old and new values.
 */
package com.prisara.view;

public interface OnWheelChangedListener {
void onChanged(WheelView wheel, int oldValue, int newValue);
}
