/*
 * Sends a once-per-second tick to a Handler from a java.util.Timer thread, counting down or up
 * from a start value chosen by the which tag. Each message carries which in what and the current
 * count in arg1. Starting again cancels any running timer first.
 */
package cc.vv.lkdouble.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/** 一个倒计时器实现
 * 
 * @fileName CountdownTimer.java
 *
 */
public class CountdownTimer {
	public CountdownTimer(Context context, Handler handler, int which) {
		this.context = context;
		this.handler = handler;
		this.which = which;
	}
	
	private int count;
	private Context context;
	private Handler handler;
	private int which; // 倒计时标记
	private Timer timer;
	
	/**
	 * 根据标记初始化计数
	 */
	private void initCount() {
		// Only tags 500 and 100 set a start count (300 and 60 seconds); any other tag keeps the
		// previous count, which begins at 0.
		if (500 == which) {
			count = 5 * 60;
		} else if (100 == which) {
			count = 1 * 60;
		}
	}
	
	/** 发送倒计时
	 *
	 */
	private void sendCount() {
		Message msg = handler.obtainMessage();
		msg.what = this.which;
		msg.arg1 = this.count;
		handler.sendMessage(msg);
	}
	
	/** 启动倒计时 
	 * 注释： 直接调用就好了
	 */
	public void startCountdown() {
	    if(timer != null) {
	    	stopTimer();
	    }
	    initCount();
		timer = new Timer();
		// The first tick comes after one second with the full start count; tag 100 sends 60, 59,
		// 58 and so on. The count does not stop at zero, so stopTimer must be called.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendCount();
				count--;
			}
		}, 1000, 1000);
	}
	
	/** 启动正计时 
	 * 注释： 直接调用就好了
	 */
	public void startCountup() {
	    if(timer != null) {
	    	stopTimer();
	    }
	    initCount();
		timer = new Timer();
		// Starts with no delay, so the first message carries the start count itself.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendCount();
				count++;
			}
		}, 0, 1000);
	}
	
	/** 停止计时器
	 * 注释： 不用就停止
	 */
	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
