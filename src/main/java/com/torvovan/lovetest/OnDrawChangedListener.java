/*
 * Callback interface whose single method signals a drawing change.
 */
package com.torvovan.lovetest;

public interface OnDrawChangedListener {
    public void onDrawChanged();

}
