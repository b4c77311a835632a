/*
 * Ticks 15 times, then removes itself from its scheduler.
 */
package unnamed;

public final class ExpiringTask extends ScheduledTask {
	private int ticksLeft = 15;

	public ExpiringTask(TaskScheduler scheduler) {
		super(scheduler);
	}

	@Override
	public final void tick() {
		ticksLeft--;
		if(ticksLeft <= 0) {
			cancel();
		}
	}
}
