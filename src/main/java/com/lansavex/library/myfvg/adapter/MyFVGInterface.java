/*
 * Declares one accessor through which an implementer hands out its MyFVGMainFragment.
 */
package com.lansavex.library.myfvg.adapter;

import com.lansavex.library.myfvg.MyFVGMainFragment;

public interface MyFVGInterface {
	public MyFVGMainFragment getMainFragment();
	
}
