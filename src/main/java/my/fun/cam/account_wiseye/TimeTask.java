/*
 * Moves a SeekBar forward every two seconds on a Timer thread. Schedule starts the ticks and
 * Cancel ends the Timer; getPlaySecond returns the value the next tick will show.
 */
package my.fun.cam.account_wiseye;

import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;

public class TimeTask {
	Timer mT;
	TimerTask mTT;
	volatile int PlaySecond = 0;
	int SpeedMode;
	SeekBar mSeekBar;
	public TimeTask(int SpeedMode, SeekBar seekbar, int now){
		this.SpeedMode = SpeedMode;
		mT = new Timer();
		mSeekBar = seekbar;
		// Subtraction binds before the shift, so the step is 2 × 2^(SpeedMode−1). SpeedMode 1
		// gives 2 and SpeedMode 3 gives 8, so now=10 starts at 18.
		PlaySecond = ((1 << SpeedMode - 1) * 2 + now);
		mTT = new TimerTask(){
			@Override
			public void run() {
					mSeekBar.setProgress(PlaySecond);
					PlaySecond += (1 << SpeedMode-1) * 2 ;
			}
		};
	}
	public void Schedule(){
		mT.schedule(mTT, 2000, 2000);
	}
	public void Cancel(){
		mT.cancel();
	}
	public int getPlaySecond(){
		return PlaySecond;
	}
}
