/*
 * A FragmentTabHost with only a context constructor, so it is created in code.
 */
package com.zalvolio.sitech.view;

import android.content.Context;

import androidx.fragment.app.FragmentTabHost;

public class CustomFragmentTabHost extends FragmentTabHost {

	public CustomFragmentTabHost(Context context) {
		super(context);
	}

}
