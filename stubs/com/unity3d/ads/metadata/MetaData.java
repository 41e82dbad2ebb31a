// Stand-in for Unity Ads (not served): set() keeps a value and commit() stores the set values (e.g. "privacy.consent").
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData
{
	private static final Map<String, Object> sCommitted = new HashMap<>();

	private final Map<String, Object> mValues = new HashMap<>();

	public MetaData(Context context)
	{
	}

	public void set(String key, Object value)
	{
		mValues.put(key, value);
	}

	public void commit()
	{
		synchronized (sCommitted)
		{
			sCommitted.putAll(mValues);
		}
	}
}
