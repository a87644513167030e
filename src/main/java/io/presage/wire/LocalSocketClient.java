/*
 * Wraps an Android LocalSocket: connect opens it, the stream getters return its streams, and close
 * shuts it down. Before a successful connect, or after close, the getters return null and
 * isConnected returns false.
 */
package io.presage.wire;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalSocketClient {

    private String path = "";
    private LocalSocket socket = null;
    private LocalSocketAddress address = null;

    public LocalSocketClient(String path) {
        this.path = path;
    }

    public boolean connect(int timeout) throws IOException {
        // A path starting with "/" names a filesystem socket; any other path, including an empty
        // one, goes to the abstract namespace.
        if (!path.startsWith("/")) {
            address = new LocalSocketAddress(path, LocalSocketAddress.Namespace.ABSTRACT);
        } else {
            address = new LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM);
        }
        socket = new LocalSocket();
        try {
            socket.connect(address);
        } catch (IOException e) {
            // A socket that never connected is closed here, so close() has nothing left to shut.
            socket.close();
            socket = null;
            throw e;
        }
        // Sets a 128 KiB send buffer and a 1 MiB receive buffer, which apply only once the
        // connection succeeds.
        socket.setSendBufferSize(131072);
        socket.setReceiveBufferSize(1048576);
        // timeout is in seconds and is converted to milliseconds; for example, 5 becomes 5000 ms,
        // and 0 lets reads block with no limit.
        socket.setSoTimeout(timeout * 1000);

        // Failure is reported only by the thrown exception, so the result is always true.
        return true;
    }

    public void close() throws IOException {
        if (socket != null) {
            socket.shutdownInput();
            socket.shutdownOutput();
            socket.close();
            socket = null;
            address = null;
        }
    }

    public boolean isConnected() {
        return socket == null ? false : socket.isConnected();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket == null ? null : socket.getOutputStream();
    }

    public InputStream getInputStream() throws IOException {
        return socket == null ? null : socket.getInputStream();
    }
}
