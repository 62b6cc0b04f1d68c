/*
 * Serves one accepted socket on the server's connection pool. It creates a session from the
 * server's factory, wraps it in a SessionHandler with the socket's streams and peer address, and
 * calls handle() repeatedly until the socket closes or an exception ends the loop. The finally
 * block always closes the output, input and socket and unregisters the socket, matching the
 * registration done in AcceptLoop.
 */
package com.obnero.server;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

class ConnectionHandler implements Runnable {
	
	final AcceptLoop acceptor;
	private final InputStream input;
	private final Socket socket;

	ConnectionHandler(AcceptLoop acceptor, InputStream inputStream, Socket socket) {
		this.acceptor = acceptor;
		this.input = inputStream;
		this.socket = socket;
	}

	@Override
	public void run() {
		OutputStream outputStream = null;
		try {
			outputStream = this.socket.getOutputStream();
			final HttpServer.Session session = this.acceptor.server.sessionFactory.create();
			final HttpServer.SessionHandler handler = 
					acceptor.server.new SessionHandler(session, this.input,
							 outputStream, this.socket.getInetAddress());
			while (!this.socket.isClosed()) {
				handler.handle();
			}
		} catch (Exception e) {
			// A SocketException carrying the shutdown message ends the
			// keep-alive loop quietly; anything else gets its stacktrace
			// printed
			if (!(e instanceof SocketException && "NanoHttpd Shutdown"
					.equals(e.getMessage()))) {
				e.printStackTrace();
			}
		} finally {
			HttpServer.safeClose(outputStream);
			HttpServer.safeClose(this.input);
			HttpServer.safeClose(this.socket);
			this.acceptor.server.unregisterSocket(this.socket);
		}
	}
	
}
