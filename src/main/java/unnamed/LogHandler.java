/*
 * Formats each log record and posts it as a LogEvent on the system event queue, where ServerWindow
 * appends it to its log area; flush and close do nothing.
 */
package unnamed;

import java.awt.Toolkit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

final class LogHandler extends Handler {
	private ServerWindow frame;
	
	public LogHandler(ServerWindow frame) {
		this.frame = frame;
	}
	
	public final void publish(LogRecord record) {
		LogEvent event = new LogEvent(frame.eventSource, getFormatter().format(record));
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(event);
	}
	
	@Override
	public final void flush() {
	}
	
	@Override
	public final void close() {
	}
}
