/*
 * Declares an empty Activity subclass with no members, so it behaves as a plain Activity.
 */
package com.Calsanex.Remote2.Activities.Sketch;

import android.app.Activity;

public class SketchActivity extends Activity {
}
