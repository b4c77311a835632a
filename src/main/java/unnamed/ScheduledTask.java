/*
 * Base for work run once per TaskScheduler.tickAll; cancel removes the task from its scheduler's
 * list.
 */
package unnamed;

public abstract class ScheduledTask {
	private TaskScheduler scheduler;
	
	public ScheduledTask(TaskScheduler scheduler) {
		this.scheduler = scheduler;
	}
	
	public final void cancel() {
		this.scheduler.tasks.remove(this);
	}
	
	public abstract void tick();
}
