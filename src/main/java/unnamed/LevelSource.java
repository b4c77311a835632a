/*
 * Receives the progress of level generation. A subclass shows the status, the name of the current
 * step and the percentage; the generators' titles go to the status and their task, text and
 * message lines name the current step.
 */
package unnamed;

public abstract class LevelSource {
	public abstract void setStatus(String status);

	public abstract void setProgress(int progress);

	public abstract void setName(String name);

	public final void setTitle(String title) {
		setStatus(title);
	}

	public final void setTask(String task) {
		setName(task);
	}

	public final void setText(String text) {
		setName(text);
	}

	public final void setMessage(String message) {
		setName(message);
	}
}
