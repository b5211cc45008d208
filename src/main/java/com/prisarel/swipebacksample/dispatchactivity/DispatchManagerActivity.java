/*
 * Takes swipe-back behaviour from BaseActivity unchanged, adding nothing of its own.
 */
package com.prisarel.swipebacksample.dispatchactivity;

public class DispatchManagerActivity extends BaseActivity {
}
