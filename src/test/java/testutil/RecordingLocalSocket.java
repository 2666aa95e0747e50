package testutil;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test shadow: Robolectric can't create a local socket, so this one connects and records what is written. */
@Implements(LocalSocket.class)
public class RecordingLocalSocket {

    public static final ByteArrayOutputStream SENT = new ByteArrayOutputStream();
    /** Writes refused because the peer had closed. */
    public static final AtomicInteger FAILED = new AtomicInteger();
    private static RecordingLocalSocket latest;
    private boolean peerClosed;

    /** The peer closes the latest connection: writes on it fail from then on. */
    public static void closeByPeer() {
        latest.peerClosed = true;
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint) {
        latest = this;
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return !peerClosed ? SENT : new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                FAILED.incrementAndGet();
                throw new IOException("Broken pipe");
            }
        };
    }

    @Implementation
    protected void close() {
    }
}
