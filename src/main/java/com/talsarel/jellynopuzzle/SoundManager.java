/*
 * Plays short sound effects through one Android SoundPool. init must run first to create the pool
 * and the map, then loadSounds fills the map from each effect constant to the id the pool returns,
 * and play looks an effect up by that constant and starts it at a fixed volume.
 */
package com.talsarel.jellynopuzzle;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {

	public boolean enabled = false;

	/**
	 * Effect keys; the numbering has gaps, and each key is loaded from the raw resource with the
	 * same number.
	 */
	public final static int SOUND_FX0 = 0;
	public final static int SOUND_FX1  = 1;
	public final static int SOUND_FX2  = 2;	
	public final static int SOUND_FX3  = 3;
	public final static int SOUND_FX10 = 10;	
	public final static int SOUND_FX12  = 12;
	public final static int SOUND_FX13 = 13;	
	public final static int SOUND_FX20  = 20;
	public final static int SOUND_FX21 = 21;	
	public final static int SOUND_FX22  = 22;
	public final static int SOUND_FX23  = 23;
	public final static int SOUND_FX24  = 24;	
	public final static int SOUND_FX25  = 25;
	public final static int SOUND_FX26  = 26;	

	private SoundPool soundPool;
	private HashMap sounds;
	private AudioManager audioManager;
	private Context context;

	public void init(Context c) {
		context=c;
		//maxStreams, streamType, srcQuality(Currently has no effect, use 0)
		soundPool= new SoundPool(1,AudioManager.STREAM_MUSIC,0);		
		sounds= new HashMap<Integer, Integer>();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public void loadSounds() {
		//pass the sound resource
		sounds.put(SOUND_FX0, soundPool.load(context, R.raw.fx0, 1));
		sounds.put(SOUND_FX1, soundPool.load(context, R.raw.fx1, 1));
		sounds.put(SOUND_FX2, soundPool.load(context, R.raw.fx2, 1));
		sounds.put(SOUND_FX3, soundPool.load(context, R.raw.fx3, 1));
		sounds.put(SOUND_FX10, soundPool.load(context, R.raw.fx10, 1));		
		sounds.put(SOUND_FX12, soundPool.load(context, R.raw.fx12, 1));		
		sounds.put(SOUND_FX13, soundPool.load(context, R.raw.fx13, 1));
		sounds.put(SOUND_FX20, soundPool.load(context, R.raw.fx20, 1));		
		sounds.put(SOUND_FX21, soundPool.load(context, R.raw.fx21, 1));
		sounds.put(SOUND_FX22, soundPool.load(context, R.raw.fx22, 1));		
		sounds.put(SOUND_FX23, soundPool.load(context, R.raw.fx23, 1));
		sounds.put(SOUND_FX24, soundPool.load(context, R.raw.fx24, 1));
		sounds.put(SOUND_FX25, soundPool.load(context, R.raw.fx25, 1));
		sounds.put(SOUND_FX26, soundPool.load(context, R.raw.fx26, 1));
	}

	public void play(int sound) {
		final float streamVolume = 0.2f;
		// Arguments are left and right volume 0.2, priority 1, loop 0 so it plays once, and rate 1
		// for normal speed; a constant never put into the map makes get return null and the
		// unboxing throw a NullPointerException.
		soundPool.play(((Integer) sounds.get(sound)).intValue(), streamVolume, streamVolume, 1, 0, 1f);
	}

}
