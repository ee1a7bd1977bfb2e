/*
 * Callbacks from a voice recorder: volume, elapsed time, finished file, error and cancel.
 */
package cc.vv.lkdouble.lib.cmd;

import java.io.File;

public interface VoiceRecordListener {
	
	void onAmplitude(int volume);

	void onTimeChanged(int time);
	
	void onRecordFinished(int length, String path, String name, File file);
	
	void onRecordError();
	
	void onRecordCancel();

}
