package app.icons;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;

/**
 * Runs on the executor for each SocketClient.send. It connects if needed, frames one message in
 * the client's shared buffer, and writes it to the local socket.
 */
class SendTask implements Runnable {
    final SocketClient client;
    final String payload;
    final int type;

    @Override
    public void run() {
        try {
            this.client.connect();
            // If connect failed, the message is dropped without a write.
            if (this.client.connected) {
                OutputStream out = this.client.socket.getOutputStream();
                // packet: payload byte count, payload bytes, type
                byte[] bytes = this.payload.getBytes();
                // The frame is a 4-byte length, the payload bytes, then a 4-byte type, all
                // little-endian. For example, "hi" with type 3 gives 02 00 00 00 68 69 03 00 00
                // 00. A payload longer than 1016 bytes overflows the 1024-byte buffer with
                // BufferOverflowException, which the IOException handler does not catch.
                this.client.buffer.putInt(bytes.length);
                this.client.buffer.put(bytes);
                this.client.buffer.putInt(this.type);
                // The position equals the bytes written. Rewinding to 0 and reading then copies
                // exactly one packet.
                byte[] packet = new byte[this.client.buffer.position()];
                ((Buffer) this.client.buffer).position(0);
                this.client.buffer.get(packet);
                out.write(packet);
                out.flush();
                ((Buffer) this.client.buffer).clear();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write drops the connection and its packet, so the next send connects again.
            this.client.connected = false;
            ((Buffer) this.client.buffer).clear();
        }

    }

    SendTask(SocketClient client, String payload, int type) {
        this.client = client;
        this.payload = payload;
        this.type = type;
    }
}
