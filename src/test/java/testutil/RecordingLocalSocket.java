package testutil;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test shadow: Robolectric can't create a local socket, so this one connects and records what is written. */
@Implements(LocalSocket.class)
public class RecordingLocalSocket {

    public static final ByteArrayOutputStream SENT = new ByteArrayOutputStream();

    @Implementation
    protected void connect(LocalSocketAddress endpoint) {
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return SENT;
    }
}
