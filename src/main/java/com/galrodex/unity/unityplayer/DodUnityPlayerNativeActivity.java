/*
 * A Unity native activity that forwards each lifecycle, intent, result and permission callback to
 * PlatformInterface, usually after the Unity base handling. It keeps the game immersive by hiding
 * the system bars whenever the window gains focus. It also handles the volume keys itself.
 * PlatformInterface.init must run in onCreate before any of the other forwarded calls.
 */
package com.galrodex.unity.unityplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.galrodex.platform.PlatformInterface;
import com.unity3d.player.UnityPlayerNativeActivity;

public class DodUnityPlayerNativeActivity extends UnityPlayerNativeActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes the activity, an empty string and the saved state, so PlatformInterface is ready
		// before the later callbacks reach it.
		PlatformInterface.init(this, "", savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Platform teardown runs before super.onDestroy, while the activity and Unity player still
		// exist.
		PlatformInterface.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PlatformInterface.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PlatformInterface.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		PlatformInterface.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		PlatformInterface.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		PlatformInterface.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PlatformInterface.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PlatformInterface.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		PlatformInterface.onBackPressed();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PlatformInterface.onNewIntent(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PlatformInterface.onRestart();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results go only to PlatformInterface; the base class is not called here.
		PlatformInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Immersive flags can be cleared while another window has focus, so they are applied again
		// each time focus comes back.
		if (hasFocus) {
			HideNaviBar();
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void HideNaviBar() {
		// The immersive-sticky flag exists only from KitKat on, so older devices keep their
		// default system bars.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mUnityPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys leave this true, which marks the event as consumed. Every other key takes
		// its result from the base class.
		boolean ret = true;

		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
				// Both the voice-call and the music stream move together. Only the music change
				// shows the volume UI and plays the feedback sound.
				audio.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, 0);
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				AudioManager audio1 = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
				audio1.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, 0);
				audio1.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}

		return ret;
	}
}
