/*
 * Click listener that plays sound 1 when it was given a SoundManager and the sound setting is 1;
 * subclasses call super.onClick for it.
 */
package org.cyberel.sing;

import android.view.View;

public class BaseOnClickListener implements View.OnClickListener{

	private final SoundManager mSoundManager;
	
	public BaseOnClickListener(SoundManager soundManager) {
		mSoundManager = soundManager;
	}
	
	@Override
	public void onClick(View v) {
		if (null != mSoundManager && SingMeApplication.getSound() == 1)  {
			mSoundManager.playSound(1);
		}		
	}
	
}
