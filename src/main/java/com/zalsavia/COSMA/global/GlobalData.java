/*
 * Lazily created, process-wide singleton holding one Fragment reference, which setLastFragment
 * overwrites and getLastFragment returns.
 */
package com.zalsavia.COSMA.global;

import android.app.Fragment;

public class GlobalData
{
	private static GlobalData instance;
	private Fragment _LastFragment;
	
	private GlobalData()
	{
	
	}
	
	public void setLastFragment(Fragment fragment)
	{
		_LastFragment = fragment;
	}
	
	public Fragment getLastFragment()
	{
		return _LastFragment;
	}
	
	/**
	 * Synchronized so that concurrent first calls still create just one instance.
	 */
	public static synchronized GlobalData getInstance()
	{
		if(instance == null)
		{
			instance = new GlobalData();
		}
		return instance;
	}
}
