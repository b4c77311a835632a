/*
 * Swing console for the server: a memory graph and the connected-player list sit on the left, the
 * log text and a command field on the right. Log lines come through a LogHandler registered on the
 * server logger; it posts LogEvents that processEvent appends to the log area. Each updateStats
 * call adds a memory sample and brings the player list back in step with the server's handlers.
 * Typed commands and window closing hand their work to new threads, so the event-dispatch thread
 * is not held by command handling or shutdown.
 */
package unnamed;

import com.vallabex.game.VallaBexServer;
import com.vallabex.game.net.ServerHandler;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultCaret;

/**
 * The Swing server window.
 * 
 */

public final class ServerWindow extends JFrame implements ActionListener, WindowListener {
	
	private JPanel contentPanel;
	
	VallaBexServer server;
	
	private JList playerList;
	private JTextArea logArea;
	private MemoryMonitor memoryPanel;
	private JTextField commandField;
	/**
	 * Cached "name: address" strings that mirror the list contents, used to notice when the set of
	 * handlers changes.
	 */
	private ArrayList<String> playerEntries;
	/**
	 * Source object for LogEvents; set to this frame in the constructor.
	 */
	Object eventSource;
	
	/**
	 * Create the frame.
	 * @param server 
	 */
	
	public ServerWindow(VallaBexServer server) {
		playerList = new JList();
		logArea = new JTextArea();
		memoryPanel = new MemoryMonitor();
		playerEntries = new ArrayList<String>();
		
		setTitle("Cliff Blaster Server - 1.4_04(for client a0.1.4_05)");
		eventSource = this;
		// event mask for the log events posted by LogHandler
		enableEvents(2000L);
		
		// Tries the Nimbus look and feel first and falls back to the system one; if both fail, the
		// default stays in place.
		boolean lafSet = false;
		try {
			for(UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
				if("Nimbus".equals(info.getName())) {
					UIManager.setLookAndFeel(info.getClassName());
					lafSet = true;
					break;
				}
			}
		} catch(Exception e) {
			lafSet = false;
		}
		if(!lafSet) {
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch(Exception e) {
			}
		}
		
		this.server = server;
		
		// Registered after eventSource is set, because every published record reads it.
		LogHandler handler = new LogHandler(this);
		handler.setFormatter(new LogFormatter());
		VallaBexServer.logger.addHandler(handler);
		// Closing is handled by windowClosing, which starts a shutdown instead of disposing the
		// frame.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setBounds(100, 100, 688, 480);
		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPanel.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPanel);
		
		addWindowListener(this);
		
		JSplitPane splitPane = new JSplitPane();
		contentPanel.add(splitPane);
		splitPane.setDividerLocation(200);
		splitPane.setResizeWeight(0d);
		
		JSplitPane sideSplitPane = new JSplitPane();
		sideSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setLeftComponent(sideSplitPane);
		
		JScrollPane playerScrollPane = new JScrollPane();
		sideSplitPane.setRightComponent(playerScrollPane);
		sideSplitPane.setDividerLocation(150);
		sideSplitPane.setResizeWeight(0d);
		playerScrollPane.setViewportView(playerList);
		
		memoryPanel.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		sideSplitPane.setLeftComponent(memoryPanel);
		
		JPanel panel = new JPanel();
		splitPane.setRightComponent(panel);
		panel.setLayout(new BorderLayout(0, 0));
		
		JScrollPane logScrollPane = new JScrollPane();
		panel.add(logScrollPane, BorderLayout.CENTER);
		logScrollPane.setViewportView(logArea);
		
		commandField = new JTextField();
		panel.add(commandField, BorderLayout.SOUTH);
		commandField.setColumns(10);
		commandField.addActionListener(this);
		
		logArea.setEditable(false);
		logArea.setFont(logArea.getFont().deriveFont(12f));
		
		DefaultCaret caret = (DefaultCaret)logArea.getCaret();
		// ALWAYS_UPDATE moves the caret on every document change, so the view follows newly
		// appended log text.
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
	}
	
	public final void updateStats() {
		MemoryMonitor memory = memoryPanel;
		// shift the history left once it is full
		if(memory.currentIndex >= memory.usedHistory.length - 1) {
			// When the history is full, the oldest sample drops off and the newest overwrites the
			// last slot; for example, with length 100 the index stops at 99.
			for(int i = 0; i < memory.usedHistory.length - 1; i++) {
				memory.usedHistory[i] = memory.usedHistory[i + 1];
				memory.allocatedHistory[i] = memory.allocatedHistory[i + 1];
			}
		} else {
			memory.currentIndex++;
		}
		// Used memory is total minus free, in KiB; for example, 64 MiB total with 16 MiB free
		// stores 49152.
		memory.usedHistory[memory.currentIndex] = (memory.runtime.totalMemory() - memory.runtime.freeMemory()) / 1024L;
		memory.allocatedHistory[memory.currentIndex] = Runtime.getRuntime().totalMemory() / 1024L;
		memory.revalidate();
		memory.repaint();
		
		// A count mismatch, or any handler whose entry is missing, triggers a full rebuild of the
		// list.
		if(playerEntries.size() != VallaBexServer.getHandlers().size()) {
			this.refreshPlayerList();
		} else {
			for(ServerHandler handler : VallaBexServer.getHandlers()) {
				if(!playerEntries.contains(handler.getPlayerName()
						+ ": " + handler.socket.getInetAddress())) {
					this.refreshPlayerList();
				}
			}
		}
	}
	
	private void refreshPlayerList() {
		playerEntries.clear();
		for(ServerHandler handler : VallaBexServer.getHandlers()) {
			playerEntries.add(handler.getPlayerName()
					+ ": " + handler.socket.getInetAddress());
		}
		playerList.setListData(playerEntries.toArray());
	}
	
	@Override
	public final void windowOpened(WindowEvent e) {
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		// Shutdown runs on its own thread so the event-dispatch thread stays free while the server
		// stops.
		new Thread() {
			@Override
			public final void run() {
				server.shutdown();
			}
		}.start();
	}

	@Override
	public final void windowClosed(WindowEvent e) {
	}

	@Override
	public final void windowIconified(WindowEvent e) {
	}

	@Override
	public final void windowDeiconified(WindowEvent e) {
	}

	@Override
	public final void windowActivated(WindowEvent e) {
	}

	@Override
	public final void windowDeactivated(WindowEvent e) {
	}
	
	@Override
	protected final void processEvent(AWTEvent event) {
		if(event instanceof LogEvent) {
			LogEvent logEvent = (LogEvent) event;
			// LogEvents are posted to the system event queue, so this append runs on the dispatch
			// thread.
			logArea.append(logEvent.text);
			logArea.revalidate();
			logArea.repaint();
		} else {
			super.processEvent(event);
		}
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		String command = commandField.getText().trim();
		new Thread() {
			@Override
			public final void run() {
				// Passes no ServerHandler, the same null value that sendMessage routes to the
				// server log.
				server.handleCommand(command, null);
			}
		}.start();
		// The field is cleared at once, without waiting for the command thread.
		commandField.setText("");
	}
}
