/*
 * The thread starts inside this constructor, so process() can run before a subclass constructor
 * has finished. Passing isrun false makes run return at once.
 */
package com.landario.nextbus.service;

/**
 * A worker that starts when made and calls process() over and over while it runs and is not
 * suspended. stop() ends it for good.
 */
public abstract class BaseThread implements Runnable {
	private final Thread thread;
	private volatile boolean isrun;
	/**
	 * Guarded by this object's lock; isrun is volatile instead, so the loop sees stop() without
	 * taking the lock.
	 */
	private boolean suspended;

	public BaseThread(String name, boolean isrun) {
		this.isrun = isrun;
		thread = new Thread(this, name);
		thread.setDaemon(true);
		thread.start();
	}

	public abstract void process();

	@Override
	public void run() {
		while (isrun) {
			synchronized (this) {
				// An interrupt is swallowed and the wait repeats unless stop has cleared isrun,
				// which also ends the outer loop.
				while (suspended && isrun) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
			}
			if (isrun) {
				process();
			}
		}
	}

	public synchronized void suspend() {
		suspended = true;
	}

	public synchronized void resume() {
		suspended = false;
		notifyAll();
	}

	public synchronized void stop() {
		isrun = false;
		notifyAll();
		thread.interrupt();
	}

	public boolean isIsrun() {
		return isrun;
	}
}
