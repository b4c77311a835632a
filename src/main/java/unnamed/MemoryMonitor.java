/*
 * Swing component that shows JVM memory in kilobytes: the maximum, used and allocated figures as
 * text, and a graph over up to 64 samples. The history arrays and currentIndex are package-visible
 * and filled from outside; while currentIndex is -1, painting only clears the area.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public final class MemoryMonitor extends JComponent {
	/**
	 * -1 means no sample yet; otherwise it indexes the 64-slot histories, and the latest sample is
	 * at that index.
	 */
	int currentIndex = -1;
	Runtime runtime = Runtime.getRuntime();
	private long maxKb;
	long[] usedHistory;
	long[] allocatedHistory;
	private Color usedColor;
	private Color allocatedColor;

	public MemoryMonitor() {
		this.maxKb = runtime.maxMemory() / 1024L;
		this.usedHistory = new long[64];
		this.allocatedHistory = new long[64];
		this.usedColor = Color.ORANGE.darker().darker();
		this.allocatedColor = Color.BLUE;
		this.setPreferredSize(new Dimension(100, 100));
		this.setBackground(Color.WHITE);
	}

	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.clearRect(0, 0, this.getWidth(), this.getHeight());
		if(this.currentIndex == -1) {
			return;
		}
		
		g.setFont(this.getFont());
		g.setColor(this.getForeground());
		String max = new StringBuilder(String.valueOf(this.maxKb)).append("KB").toString();
		String cur = new StringBuilder(String.valueOf(this.usedHistory[this.currentIndex])).append("KB").toString();
		String alloc = new StringBuilder(String.valueOf(this.allocatedHistory[this.currentIndex])).append("KB").toString();
		FontMetrics fm = g.getFontMetrics();
		g.drawString("Max:", 5, 15);
		g.drawString("Used:", 5, 27);
		g.drawString("Allocated:", 5, 41);
		g.drawString(max, this.getWidth() - fm.stringWidth(max) - 5, 15);
		g.drawString(cur, this.getWidth() - fm.stringWidth(cur) - 5, 27);
		g.drawString(alloc, this.getWidth() - fm.stringWidth(alloc) - 5, 41);
		// Dividing by 63 spreads the 64 samples across the width; width 126 gives 2 pixels per
		// sample.
		int xInc = this.getWidth() / (this.usedHistory.length - 1);
		// Kilobytes per pixel, plus 80; for maxKb 1048576 and height 100 that is 10485 + 80 =
		// 10565.
		int scale = (int) (this.maxKb / this.getHeight() + 80L);

		// Allocated memory as a line, used memory as bars
		for(int i = 0; i <= this.currentIndex; ++i) {
			g.setColor(this.allocatedColor);
			if(i == 0) {
				// The cast to int happens before the division; the first sample draws a flat
				// segment, and later ones join the previous value to the current one.
				g.drawLine(i * xInc, this.getHeight() - (int) this.allocatedHistory[i] / scale, i * xInc + xInc, this.getHeight() - (int) this.allocatedHistory[i] / scale);
			} else {
				g.drawLine(i * xInc, this.getHeight() - (int) this.allocatedHistory[i - 1] / scale, i * xInc + xInc, this.getHeight() - (int) this.allocatedHistory[i] / scale);
			}

			g.setColor(this.usedColor);
			// The bar's height is the full component height, so the part past the bottom edge is
			// clipped.
			g.fillRect(i * xInc, this.getHeight() - (int) this.usedHistory[i] / scale, xInc, this.getHeight());
		}

	}
}
