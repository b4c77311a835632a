/*
 * AWT event with id 2000 that carries one formatted log line to ServerWindow.processEvent.
 */
package unnamed;

import java.awt.AWTEvent;

final class LogEvent extends AWTEvent {
	String text;
	LogEvent(Object eventSource, String text) {
		super(eventSource, 2000);
		this.text = text;
	}
}
