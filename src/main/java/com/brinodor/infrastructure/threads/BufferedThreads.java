/*
 * Single daemon worker that drains a monitor-guarded queue into a consumer; put, setPause and stop
 * change the shared state and notify the worker, and start must run once before any item is
 * consumed.
 */
package com.brinodor.infrastructure.threads;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Consumer;

/**
 * One worker thread that hands each queued item, in order, to the consumer.
 * While paused, the items stay queued.
 */
public class BufferedThreads<T> {

	private final Queue<T> m_queue = new ArrayDeque<>();
	private final Consumer<T> m_consumer;
	private final Thread m_thread;
	private boolean m_paused = false;
	private boolean m_stopped = false;

	public BufferedThreads(Consumer<T> consumer, String name, int priority) {
		m_consumer = consumer;
		m_thread = new Thread(this::work, name);
		m_thread.setPriority(priority);
		m_thread.setDaemon(true);
	}

	public synchronized void put(T item) throws InterruptedException {
		m_queue.add(item);
		notifyAll();
	}

	public void start() {
		m_thread.start();
	}

	public boolean isAlive() {
		return m_thread.isAlive();
	}

	public synchronized void setPause(boolean pause) {
		m_paused = pause;
		notifyAll();
	}

	public synchronized void stop() {
		m_stopped = true;
		notifyAll();
	}

	private void work() {
		while (true) {
			T item;
			synchronized (this) {
				// The loop rechecks after each wakeup, so the worker sleeps while paused or while
				// the queue is empty, unless stopped.
				while (!m_stopped && (m_paused || m_queue.isEmpty())) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				// Stop takes priority over pending items, so anything still queued is dropped.
				if (m_stopped) {
					return;
				}
				item = m_queue.poll();
			}
			// The consumer runs outside the lock, so producers can keep queuing in the meantime.
			m_consumer.accept(item);
		}
	}
}
