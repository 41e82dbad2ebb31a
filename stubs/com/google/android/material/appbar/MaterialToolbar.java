// Stand-in for Material Components' MaterialToolbar (not served): a plain appcompat Toolbar for the layouts and setSupportActionBar.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

public class MaterialToolbar extends Toolbar
{
	public MaterialToolbar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
