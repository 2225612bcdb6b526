/*
 * Runs the game on one worker thread that starts only while the surface exists and the view is not
 * paused; stopping clears running and joins that thread. Each pass turns the milliseconds since
 * the previous pass into seconds for onFrame, inside a beginFrame and endFrame pair, and the loop
 * ends itself once onFrame returns false. Key and touch input reach the game directly, and
 * orientation readings do only if the game asks for that sensor.
 */
package com.evralio.game;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface that runs a game: sets up assets, graphics, sound and sensors when the surface is
 * created, and runs the frame loop on its own thread until it is paused or the game is over. The
 * handler then gets message 0.
 */
public abstract class GameView extends SurfaceView implements SurfaceHolder.Callback, SensorEventListener, Runnable {
	private Game				game;
	private Handler				handler;
	private GameSound			gameSound;
	private Thread				thread;
	/**
	 * Written on the calling thread and read by the loop thread on every pass; volatile, so a
	 * cleared flag ends the loop on its next check.
	 */
	private volatile boolean	running			= false;
	/**
	 * A loop starts only when both flags allow it: surfaceCreated checks paused, and pause(false)
	 * checks surfaceReady.
	 */
	private boolean				paused			= false;
	private boolean				surfaceReady	= false;

	public GameView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		getHolder().addCallback( this );
		setFocusable( true );
	}

	protected abstract GameGraphics getGameGraphics();

	public void setGame( Game game ) {
		this.game = game;
	}

	public void setHandler( Handler handler ) {
		this.handler = handler;
	}

	/**
	 * Stops the frame loop, or starts it again once the surface exists.
	 */
	public void pause( boolean pause ) {
		paused = pause;
		if ( pause ) {
			// stopLoop joins the thread, so pause(true) returns only after the frame in progress
			// has finished.
			stopLoop();
		}
		else if ( surfaceReady ) {
			startLoop();
		}
	}

	@Override
	public void surfaceCreated( SurfaceHolder holder ) {
		try {
			// The surface callback cannot throw checked exceptions, so an asset setup failure is
			// rethrown unchecked.
			GameAssets.get().initialize( getContext() );
		}
		catch ( Exception e ) {
			throw new RuntimeException( e );
		}
		getGameGraphics().initialize( holder );
		game.initializeGraphics( getGameGraphics() );
		// The GameSound and its SoundPool are kept when the surface is recreated, so sounds
		// already loaded need not be loaded again.
		if ( gameSound == null ) {
			gameSound = new GameSound();
		}
		game.initializeSound( gameSound );
		if ( ( game.getSupportedSensors() & SensorManager.SENSOR_ORIENTATION ) != 0 ) {
			SensorManager sensorManager = (SensorManager)getContext().getSystemService( Context.SENSOR_SERVICE );
			sensorManager.registerListener( this, sensorManager.getDefaultSensor( Sensor.TYPE_ORIENTATION ), SensorManager.SENSOR_DELAY_GAME );
		}
		surfaceReady = true;
		if ( !paused ) {
			startLoop();
		}
	}

	@Override
	public void surfaceChanged( SurfaceHolder holder, int format, int width, int height ) {
		getGameGraphics().surfaceChanged( holder, width, height );
	}

	@Override
	public void surfaceDestroyed( SurfaceHolder holder ) {
		// Cleared first, so a pause(false) that arrives after this does not start a loop without a
		// surface.
		surfaceReady = false;
		// The loop is joined before the game and graphics are destroyed, so no frame runs against
		// them afterwards.
		stopLoop();
		( (SensorManager)getContext().getSystemService( Context.SENSOR_SERVICE ) ).unregisterListener( this );
		game.destroy();
		getGameGraphics().destroy();
	}

	private void startLoop() {
		// The thread check keeps a second loop from starting. A loop that ended on game over still
		// leaves thread set, so no new loop starts until a stopLoop clears it.
		if ( thread == null && game != null ) {
			running = true;
			thread = new Thread( this );
			thread.start();
		}
	}

	private void stopLoop() {
		running = false;
		if ( thread != null ) {
			try {
				thread.join();
			}
			catch ( InterruptedException e ) {
				// The interrupt flag is restored for the caller; thread is still cleared below.
				Thread.currentThread().interrupt();
			}
			thread = null;
		}
	}

	@Override
	public void run() {
		GameGraphics gameGraphics = getGameGraphics();
		// Taken before the first pass, so the first frame's seconds count from the start of the
		// loop.
		long lastFrame = SystemClock.uptimeMillis();
		while ( running ) {
			long now = SystemClock.uptimeMillis();
			if ( now == lastFrame ) {
				// A frame without elapsed time moves nothing, yet the avatar's friction would still
				// slow it down, so the loop waits for the clock.
				try {
					Thread.sleep( 1 );
				}
				catch ( InterruptedException e ) {
					return;
				}
				continue;
			}
			// For example, 16 ms since the last pass gives 0.016 seconds.
			float seconds = ( now - lastFrame ) / 1000f;
			lastFrame = now;
			// lastFrame is already advanced, so time spent while beginFrame returns false is never
			// handed to the game.
			if ( gameGraphics.beginFrame() ) {
				boolean playing;
				try {
					playing = game.onFrame( gameGraphics, seconds );
				}
				finally {
					// In a finally block, so the frame is closed even when onFrame throws.
					gameGraphics.endFrame();
				}
				if ( !playing ) {
					// The loop stops after this pass. The message is sent from the loop thread,
					// and the Handler delivers it on its own looper.
					running = false;
					if ( handler != null ) {
						handler.sendEmptyMessage( 0 );
					}
				}
			}
		}
	}

	@Override
	public void onSensorChanged( SensorEvent event ) {
		// Only the orientation sensor is registered, so every event is passed on as that sensor.
		game.onSensorChanged( SensorManager.SENSOR_ORIENTATION, event.values );
	}

	@Override
	public void onAccuracyChanged( Sensor sensor, int accuracy ) {
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// The game sees the key first; only when it returns false does the view's default handling
		// run.
		return game.onKeyDown( keyCode ) || super.onKeyDown( keyCode, event );
	}

	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event ) {
		return game.onKeyUp( keyCode ) || super.onKeyUp( keyCode, event );
	}

	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		game.onTouchEvent( event );
		// Returning true keeps the view receiving the rest of each gesture after its first event.
		return true;
	}
}
