/*
 * Registers the running server with a remote listing by posting its settings as a form every 45
 * seconds and reading back an ID. The loop runs on its own thread until the server stops or five
 * invalid-heartbeat replies arrive in a row. A new or changed ID is logged and saved to
 * server-id.txt, and an unchanged ID only clears the failure count.
 */
package unnamed;

import com.vallabex.game.VallaBexServer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class HeartbeatTask implements Runnable {
	private VallaBexServer server;
	/**
	 * Last ID returned; it stays null until the first successful reply, which is why that reply
	 * gets the success message rather than the changed-ID warning.
	 */
	private String lastId = null;
	private URL url;
	/**
	 * Counts consecutive rejected heartbeats; a lost connection neither raises nor clears it.
	 */
	private short failures = 0;

	public HeartbeatTask(VallaBexServer server) {
		this.server = server;
	}

	public final void run() {
		try {
			this.url = new URL(VallaBexServer.heartbeatUrl);
		} catch (MalformedURLException e) {
			return;
		}

		// The running flag is checked once per pass, so a stop can take up to one 45-second sleep
		// to be noticed.
		while (true) {
			if (!this.server.running)
				return;

			UrlParams params = new UrlParams();
			params.put("name", VallaBexServer.serverName);
			params.put("desc", VallaBexServer.serverMotd);
			params.putValue("port", VallaBexServer.serverPort);
			params.put("salt", VallaBexServer.salt);
			params.putValue("players",
					Integer.valueOf(VallaBexServer.getHandlers().size()));
			params.putValue("max", VallaBexServer.maxPlayers);
			params.putValue("public", VallaBexServer.publicServer);
			params.put("software", "Default Server");
			params.putValue("protocol", Integer.valueOf(5));
			params.putValue("showcountry", VallaBexServer.showCountry);
			// An external IP is sent only when it has non-blank content.
			if (VallaBexServer.externalIp.trim().length() > 0) {
				params.put("extip", VallaBexServer.externalIp);
			}
			String response;
			if ((response = post(this.url, params)) == null) {
				VallaBexServer.logger
						.severe("Heartbeat failed: No connection");
			} else if (response.trim().toLowerCase()
					.startsWith("invalid heartbeat")) {
				VallaBexServer.logger.severe("Heartbeat failed: "
						+ response.trim());
				++this.failures;
				// Example: five invalid replies in a row end the task; any accepted reply in
				// between resets the count to zero.
				if (this.failures >= 5) {
					return;
				}
			} else if (!response.trim().equals(this.lastId)) {
				this.failures = 0;
				if (this.lastId == null) {
					VallaBexServer.logger.info("Success! Your server ID is:");
				} else {
					VallaBexServer.logger.warning("Your ID has changed to:");
				}

				// Trimmed because post appends a line separator after every line it reads.
				this.lastId = response.trim();
				VallaBexServer.logger.info(this.lastId);
				VallaBexServer.logger.info("(this is also in server-id.txt)");
				BufferedWriter writer = null;

				try {
					writer = new BufferedWriter(new FileWriter(new File(
							"server-id.txt")));
					writer.write(this.lastId);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (writer != null)
							writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				this.failures = 0;
			}

			// An interrupt is ignored here, and the loop carries on to the running check.
			try {
				Thread.sleep(45000L);
			} catch (InterruptedException e) {}
		}
	}

	/**
	 * Sends params as an urlencoded POST body and returns the whole reply with a line separator
	 * after each line, or null on any IOException.
	 */
	private static String post(URL url, UrlParams params) {
		HttpURLConnection con = null;
		BufferedReader reader = null;
		DataOutputStream writer = null;

		try {
			String content = "";
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			writer = new DataOutputStream(con.getOutputStream());
			writer.write(params.toString().getBytes());
			writer.flush();
			writer.close();
			reader = new BufferedReader(new InputStreamReader(con
					.getInputStream()));

			String line;
			while ((line = reader.readLine()) != null) {
				content = content
						+ line
						+ System.getProperty("line.separator");
			}

			return content;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}

			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}
}
