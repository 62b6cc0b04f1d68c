/*
 * Shares a fixed set of files over HTTP. It replaces NanoHTTPD's own start and stop with its own
 * server socket, accept thread and connection pool. The constructor maps "/" plus each file's name
 * to the file, and serve() answers each request from that map. Open connection sockets are kept in
 * a shared set so stop() can close them all, and every access to that set locks it.
 */
package com.obnero.server;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves the chosen APK files over HTTP on port 36063, each at /its-file-name. Connections are
 * taken by AcceptLoop and served by ConnectionHandler on the connection pool.
 */
public class HttpServer extends NanoHTTPD {
	/**
	 * Fixed, and also passed to NanoHTTPD, so clients have to use this port.
	 */
	public static final int PORT = 36063;

	ServerSocket serverSocket;
	/**
	 * A cached pool: one thread per busy connection, reused once idle.
	 */
	final ExecutorService connectionPool = Executors.newCachedThreadPool();
	final SessionFactory sessionFactory = new SessionFactory();
	private final Set<Socket> sockets = new HashSet<Socket>();
	/**
	 * When two paths share a file name, only the later file is kept.
	 */
	private final Map<String, File> files = new HashMap<String, File>();

	public HttpServer(List<String> paths) {
		super(PORT);
		for (String path : paths) {
			File file = new File(path);
			// Example: /mnt/sdcard/a.apk is served at /a.apk.
			files.put("/" + file.getName(), file);
		}
	}

	@Override
	public void start() throws IOException {
		serverSocket = new ServerSocket();
		// Set before bind so the port can be bound again soon after a stop, while old connections
		// linger.
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(PORT));
		Thread thread = new Thread(new AcceptLoop(this));
		// A daemon thread, so the accept thread doesn't keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void stop() {
		// Closing the server socket first stops new connections. Closing each tracked socket then
		// ends the ones in progress.
		safeClose(serverSocket);
		synchronized (sockets) {
			for (Socket socket : sockets) {
				safeClose(socket);
			}
		}
		// shutdown() takes no new work but lets running handlers finish.
		connectionPool.shutdown();
	}

	@Override
	public Response serve(IHTTPSession session) {
		// The request path is the key, so only an exact "/name" match finds a file.
		File file = files.get(session.getUri());
		// A mapped file that was since deleted, or is now a folder, also gets 404.
		if (file == null || !file.isFile()) {
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
		}
		try {
			// The fixed length tells the client the download size up front.
			return newFixedLengthResponse(Response.Status.OK, "application/vnd.android.package-archive",
					new FileInputStream(file), file.length());
		} catch (IOException e) {
			// An open failure becomes a 500 carrying the exception's message.
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
		}
	}

	void registerSocket(Socket socket) {
		synchronized (sockets) {
			sockets.add(socket);
		}
	}

	void unregisterSocket(Socket socket) {
		synchronized (sockets) {
			sockets.remove(socket);
		}
	}

	/**
	 * Accepts null, so stop() works even if start() never set serverSocket. Close errors are
	 * dropped.
	 */
	static void safeClose(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			// closing quietly
		}
	}

	/** What one connection keeps across its requests: where request bodies are buffered. */
	static class Session {
		/**
		 * NanoHTTPD's store for temporary files that buffer request bodies.
		 */
		final TempFileManager tempFileManager = new DefaultTempFileManager();
	}

	static class SessionFactory {
		/**
		 * Each connection gets a new Session.
		 */
		Session create() {
			return new Session();
		}
	}

	/** Reads each request of one connection and writes the response. */
	class SessionHandler extends HTTPSession {
		SessionHandler(Session session, InputStream in, OutputStream out, InetAddress address) {
			super(session.tempFileManager, in, out, address);
		}

		void handle() throws IOException {
			// execute() is NanoHTTPD's HTTPSession step, which parses a request and writes the
			// reply built by serve().
			execute();
		}
	}
}
