package com.evralio.game;

import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the game's sound effects from extracted asset files through one SoundPool.
 */
public class GameSound {
	/**
	 * At most 8 sounds play at once.
	 */
	private final SoundPool				soundPool	= new SoundPool( 8, AudioManager.STREAM_MUSIC, 0 );
	private final Map<Uri, Integer>	sounds		= new HashMap<Uri, Integer>();
	private boolean						paused		= false;

	public void preloadSound( Uri uri ) {
		if ( !sounds.containsKey( uri ) ) {
			// Each uri is loaded once and keeps its sound id for every later play.
			sounds.put( uri, soundPool.load( GameAssets.get().getFilePath( uri ), 1 ) );
		}
	}

	/**
	 * Nothing plays while paused; a loop repeats until the pool is released.
	 */
	public void playSound( Uri uri, boolean loop, float volume ) {
		if ( !paused ) {
			preloadSound( uri );
			// A loop count of -1 repeats forever and 0 plays once; priority 1, normal rate.
			soundPool.play( sounds.get( uri ), volume, volume, 1, loop ? -1 : 0, 1f );
		}
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused( boolean paused ) {
		this.paused = paused;
	}
}
