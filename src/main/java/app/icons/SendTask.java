package app.icons;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;

class SendTask implements Runnable {
    final SocketClient client;
    final String payload;
    final int type;

    @Override
    public void run() {
        try {
            this.client.connect();
            if (this.client.connected) {
                Object[] logArgs = new Object[]{"connect", this.client.connected, this.payload};
                LogLevel level = LogLevel.INFO;
                OutputStream out = this.client.socket.getOutputStream();
                // packet: payload length, payload bytes, type
                this.client.buffer.putInt(this.payload.length());
                this.client.buffer.put(this.payload.getBytes());
                this.client.buffer.putInt(this.type);
                byte[] packet = new byte[this.client.buffer.position()];
                ((Buffer) this.client.buffer).position(0);
                this.client.buffer.get(packet);
                out.write(packet);
                out.flush();
                ((Buffer) this.client.buffer).clear();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    SendTask(SocketClient client, String payload, int type) {
        this.client = client;
        this.payload = payload;
        this.type = type;
    }
}
