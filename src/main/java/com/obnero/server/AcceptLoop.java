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
		// Accept failures are swallowed. The loop exits only once the server socket is closed.
		do {
			try {
				final Socket finalAccept = this.server.serverSocket.accept();

				// Registering before handoff lets the server close the socket on shutdown. Reads
				// time out after 5 seconds.
				this.server.registerSocket(finalAccept);
				finalAccept.setSoTimeout(5000);
				final InputStream inputStream = finalAccept.getInputStream();
				if (inputStream == null) {
					HttpServer.safeClose(finalAccept);
					this.server.unregisterSocket(finalAccept);
				} else {
					this.server.connectionPool.execute(new ConnectionHandler(this, inputStream, finalAccept));
				}
			} catch (IOException e) {
			}
		} while (!this.server.serverSocket.isClosed());
	}
}
