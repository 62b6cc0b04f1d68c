/*
 * Accepts client sockets until the server socket closes. Each socket is registered with the
 * server, given a five-second read timeout and handed to the connection pool as a
 * ConnectionHandler. An IOException from accept is swallowed and the loop goes on.
 */
package com.obnero.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

class AcceptLoop implements Runnable {
	
	final HttpServer server;
	
	AcceptLoop(HttpServer server) {
		this.server = server;
	}

	@Override
	public void run() {
		do {
			try {
				final Socket socket = this.server.serverSocket.accept();

				this.server.registerSocket(socket);
				socket.setSoTimeout(5000);
				final InputStream inputStream = socket.getInputStream();
				if (inputStream == null) {
					HttpServer.safeClose(socket);
					this.server.unregisterSocket(socket);
				} else {
					this.server.connectionPool.execute(new ConnectionHandler(this, inputStream, socket));
				}
			} catch (IOException e) {
			}
		} while (!this.server.serverSocket.isClosed());
	}
}
