package com.dorneria.videogetter.ui;

import android.app.Activity;

/**
 * Empty activity with no behavior beyond Activity's own.
 */
public class MoreActivity extends Activity {
}
