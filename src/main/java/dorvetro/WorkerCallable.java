package dorvetro;

/**
 * Sets taskInvoked first so FutureTask.done skips its own post. It then drops to background
 * priority, runs doInBackground and posts the result itself.
 */
class WorkerCallable extends TaskCallable {
	WorkerCallable(BackgroundTask task) {
		this.task = task;
	}
	final BackgroundTask task;

	@Override
	public Object call() {
		this.task.taskInvoked.set(true);
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		return this.task.postResult(this.task.doInBackground(this.params));
	}
}
