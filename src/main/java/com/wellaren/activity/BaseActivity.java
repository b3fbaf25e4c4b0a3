/*
 * Every screen activity shares one path. onCreate sets the fragment layout and applies the theme,
 * and on a first start it calls showFragment. showFragment copies the intent's extras, lets the
 * subclass's createFragment add keys and pick the fragment, then puts that fragment into
 * R.id.container.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.helper.ThemeHelper;
import com.daily.medical.information.R;

/** An activity that hosts one screen (fragment), given the activity's extras as arguments. */
public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        ThemeHelper.apply(this);
        // On recreation the fragment manager restores the previous fragment itself, so only a
        // fresh start builds one.
        if (savedInstanceState == null) {
            showFragment();
        }
    }

    protected void showFragment() {
        // The arguments are a copy, so keys that createFragment adds stay out of the intent; with
        // no extras they start empty.
        Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        Fragment fragment = createFragment(args);
        fragment.setArguments(args);
        // This uses replace, not add, so a second call from MainActivity.refreshNavigation swaps
        // the old screen out.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    protected abstract Fragment createFragment(Bundle args);
}
