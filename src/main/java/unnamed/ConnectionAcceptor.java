/*
 * Accepts TCP clients for the server on its own thread. run binds to serverIp when it is set, or
 * otherwise to serverPort on every interface. While server.running holds, it closes connections
 * from banned addresses and hands every other socket to a new ServerHandler thread. stop closes
 * the listening socket, which makes a blocked accept throw. If opening the socket fails, the
 * server is shut down.
 */
package unnamed;

import com.vallabex.game.VallaBexServer;
import com.vallabex.game.net.ServerHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;

public final class ConnectionAcceptor implements Runnable  {
	private VallaBexServer server;
	private ServerSocket serverSocket;
	
	public ConnectionAcceptor(VallaBexServer server) {
		this.server = server;
	}
	
	public final void run() {
		try {
			if(VallaBexServer.serverIp.length() > 0) {
				InetSocketAddress address = new InetSocketAddress(VallaBexServer.serverIp, VallaBexServer.serverPort);
				this.serverSocket = new ServerSocket();
				// Only this branch sets an accept timeout; accept then throws every 5 seconds,
				// which lets the loop recheck server.running.
				this.serverSocket.setSoTimeout(5000);
				this.serverSocket.bind(address);
				VallaBexServer.logger.info(new StringBuilder("Successfully started server on address ").append(address).append("!").toString());
			} else {
				this.serverSocket = new ServerSocket(VallaBexServer.serverPort);
				VallaBexServer.logger.info(new StringBuilder("Successfully started server on port ").append(serverSocket.getLocalPort()).append("!").toString());
			}
			
			VallaBexServer.logger.info("Waiting for connections...");

			while(server.running) {
				Socket socket = null;
				try {
					socket = serverSocket.accept();
					// Reads on the client socket time out after 5 seconds.
					socket.setSoTimeout(5000);
					
					// The ban list is matched against InetAddress.toString(), whose form is
					// "hostname/address" or "/address", so entries must use that form.
					if(server.banIPs.contains(socket.getInetAddress().toString())) {
						socket.close();
						VallaBexServer.logger.info(new StringBuilder("IP was banned: ").append(socket.getInetAddress()).toString());
						continue;
					}
					
					ServerHandler handler = new ServerHandler(socket, server);
					new Thread(handler).start();
				} catch (Exception e) {
					// A null socket means accept itself failed, from a timeout or a closed
					// listener, and nothing is logged.
					if(socket != null) {
						VallaBexServer.logger.log(Level.SEVERE, socket.getInetAddress() + " disconnected while connecting:", e);
						
						try {
							socket.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
			
			if(server.running) {
				System.out.println("It disconnected!??!?");
			}
		} catch(IOException e) {
			VallaBexServer.logger.severe("Failed to start server. Is the port already used?");
			e.printStackTrace();
			server.shutdown();
		}
	}
	
	public final void stop() {
		try {
			// Calling stop before run has created the socket does nothing.
			if(serverSocket == null) {
				return;
			}
			
			this.serverSocket.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
}
