/*
 * Lowers the running thread to Android background priority, then calls the subclass's doWork();
 * isInterrupted2 reports that thread's interrupt flag.
 */
package com.pelnotro.eyeScope.controller.service;

/**
 * @desp 定义基于android线程优先级的任务
 */
public abstract class PriorityTask implements Runnable {

	protected boolean isInterrupted2() {
		return Thread.currentThread().isInterrupted();
	}

	@Override
	public final void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		doWork();
	}
	
	public abstract void doWork();
}
