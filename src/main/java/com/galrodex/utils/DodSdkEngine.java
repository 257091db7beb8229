package com.galrodex.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.Random;

/**
 * Dod api engine, all api operations should
 * dispatch in the single thread
 */
public class DodSdkEngine {

	/**
	 * The thread and handler are static and shared by every caller of post; destroy clears both.
	 */
	private static Handler dodApiHandler = null;	
	private static HandlerThread handlerThread = null;	
	private static DodSdkEngine dodSdkEngine;
	private static Random random = new Random();
	/**
	 * Counts start() calls since the probe runnable last ran on the thread.
	 */
	private volatile int count = 0;
	private static byte[] sync = new byte[0];
	private static volatile long postCount = 0;
	private static volatile long postDelayedCount = 0;
    
	
	private DodSdkEngine() {		
		DodLog.i(DodLog.TAG, "This is DodSdkEngine");
	}
	
	public static DodSdkEngine getInstance() {
		if (dodSdkEngine == null) {
			synchronized (sync) {
				DodLog.i(DodLog.TAG, "dodSdkEngine is null");
				dodSdkEngine = new DodSdkEngine();
			}			
		}
		DodLog.i(DodLog.TAG, "dodSdkEngine is ok");
		return dodSdkEngine;
	}	

	/**
	 * start the handler thread
	 */
	public synchronized Handler start() {
		// If handler is broken, it will be restart in here.		
		count++;
		// The thread and handler are only created when missing, so repeated start() calls reuse
		// them.
		try {
			if (handlerThread == null) {
				handlerThread = new HandlerThread("api_call_thread", Process.THREAD_PRIORITY_BACKGROUND);
				handlerThread.start();
			}
			if (dodApiHandler == null) {
				dodApiHandler = new Handler(handlerThread.getLooper());
			}
			// A probe is posted on every call; when it runs it logs and resets count, which shows
			// the looper is still processing messages.
			dodApiHandler.post(new Runnable() {

				@Override
				public void run() {
					DodLog.i(DodLog.TAG, "count:->" + count);
					count = 0;

				}
			});

		} catch (Exception e){
			// On failure, tears down and retries recursively; once count exceeds 10, the process
			// ends via System.exit(0).
			e.printStackTrace();
			destroy();
			start();
			if (count > 10) {
				DodLog.i(DodLog.TAG, "DodSdkEngine is over!");
				count = 0;
				System.exit(0);
			}
			
		}
		return dodApiHandler;
	}

	/**
	 * stop the handler
	 */
	public void destroy() {
		try {
			if (dodApiHandler != null) {
				// Quitting the looper ends the HandlerThread and discards any pending messages.
				dodApiHandler.getLooper().quit();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The fields are cleared even if quit throws, so the next start() builds a fresh
			// thread.
			dodApiHandler = null;
			handlerThread = null;
		}

	}

	public static Handler getDodApiHandler() {
		return dodApiHandler;
	}

	/**
	 * should call this method to the handler post running
	 * @param runnable instance object
	 */
	public static void post(Runnable runnable) {
		// Shares the sync lock with getInstance; start() must have run first, or this throws.
		synchronized (sync) {
			DodLog.d(DodLog.TAG, "DodSdkEngine post was invoked totally:" + postCount ++);
			if (dodApiHandler == null) {
				// can not be null, or you will be never see it.
				throw new RuntimeException("dodApiHandler should not be null!");
			}
			dodApiHandler.post(runnable);
		}		
	}

	/**
	 * should call this method to the handler post running
	 * @param runnable instance object
	 * @param delayMillis delay time
	 */
	public static void postDelayed(Runnable runnable, long delayMillis) {
		synchronized (sync) {
			DodLog.d(DodLog.TAG, "DodSdkEngine postDelayed was invoked totally:" + postDelayedCount ++);
			if (dodApiHandler == null) {
				// can not be null, or you will be never see it.
				throw new RuntimeException("dodApiHandler should not be null!");
			}			
			// The real delay is delayMillis times two random factors in 1..10, so between 1x and
			// 100x, e.g. 3 * 7 * 200 ms = 4200 ms.
			int randomFactor = random.nextInt(10) + 1;
			int randomFactor2 = random.nextInt(10) + 1;
			DodLog.d(DodLog.TAG, "radomNumb:" + randomFactor);
			DodLog.d(DodLog.TAG, "radomNumb:" + randomFactor2);
			dodApiHandler.postDelayed(runnable, randomFactor * randomFactor2
			* delayMillis);
		}
		
	}
}
