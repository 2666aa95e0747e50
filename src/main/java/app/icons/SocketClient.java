package app.icons;

import android.app.Application;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Build;

import app.auth.util.TaskExecutor;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Singleton client for a local socket in the abstract namespace, named after this process. init
 * sets the name and a 1024-byte little-endian buffer, and must run before send because the buffer
 * is null until then. send queues a SendTask, which calls connect. connect reconnects only while
 * connected is false.
 */
public class SocketClient {
    /**
     * Empty until init sets it.
     */
    public static String socketName = "";
    private static SocketClient instance = new SocketClient();
    /**
     * Package-private so SendTask can write through this socket and its buffer directly.
     */
    LocalSocket socket;
    boolean connected;
    ByteBuffer buffer;

    public void connect() {
        if (!this.connected) {
            try {
                // The socket of a failed or dropped connection is closed before a new one is made.
                if (this.socket != null) {
                    this.socket.close();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    this.socket = new LocalSocket(LocalSocket.SOCKET_STREAM);
                }
                // The abstract namespace uses only a name, with no file in the filesystem.
                this.socket.connect(new LocalSocketAddress(socketName, LocalSocketAddress.Namespace.ABSTRACT));
                this.connected = true;
            } catch (IOException e) {
                e.printStackTrace();
                this.connected = false;
            }
        }

    }

    public static SocketClient getInstance() {
        return instance;
    }

    public void init(Application application) {
        // abstract socket name is bound to this process id
        socketName = "cc:" + android.os.Process.myPid();
        this.buffer = ByteBuffer.allocate(1024);
        this.buffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    public void send(String payload, int type) {
        TaskExecutor.getInstance().execute(new SendTask(this, payload, type));
    }
}
