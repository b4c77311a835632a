/*
 * Formats the server window's log lines as "HH:mm:ss [LEVEL] message", one line each, with the
 * stack trace of a logged exception after it.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public final class LogFormatter extends Formatter {
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

	@Override
	public final String format(LogRecord record) {
		StringBuilder builder = new StringBuilder();
		builder.append(dateFormat.format(new Date(record.getMillis()))).append(" [").append(record.getLevel().getName()).append("] ").append(formatMessage(record)).append('\n');
		if (record.getThrown() != null) {
			StringWriter writer = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(writer));
			builder.append(writer);
		}
		return builder.toString();
	}
}
