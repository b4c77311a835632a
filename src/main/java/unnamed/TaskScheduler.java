/*
 * Holds ScheduledTasks and ticks them in insertion order; building one registers it as
 * level.scheduler.
 */
package unnamed;

import java.util.ArrayList;

public final class TaskScheduler {
	ArrayList<ScheduledTask> tasks = new ArrayList<>();
	
	public TaskScheduler(Level3 level) {
		level.scheduler = this;
	}
	
	public final void addTask(ScheduledTask task) {
		tasks.add(task);
	}
	
	public final void tickAll() {
		// size() is read again on every pass, so a task added during tick runs in the same call;
		// after a removal, the task that shifts into the freed slot waits for the next call.
		for(int i = 0; i < tasks.size(); i++) {
			ScheduledTask task = tasks.get(i);
			task.tick();
		}
	}
}
