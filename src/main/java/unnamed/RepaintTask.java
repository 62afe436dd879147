/*
 * Repaints the import task's progress panel; the task queues it with invokeLater.
 */
package unnamed;

class RepaintTask implements Runnable {

	final ImageImportTask task;

	RepaintTask(final ImageImportTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		this.task.progress.repaint();
	}
}
