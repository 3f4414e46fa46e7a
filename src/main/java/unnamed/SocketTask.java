/*
 * Sends one request over a fresh socket to the first trade server in StockUtils and collects the
 * reply on its own thread. run writes the header bytes, then the request bytes, then fills
 * response through readResponse. Afterwards it always closes the streams and calls notifyAll, so a
 * thread waiting on this task wakes whether or not the exchange worked. response and isSuccess
 * hold the outcome once that notification is sent.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public class SocketTask extends Thread {

    private StreamConnection connection;

    private DataOutputStream output;

    private DataInputStream input;

    private byte[] headerBytes = null;

    private byte[] requestBytes = null;

    private boolean success = false;

    public byte[] response = null;

    public SocketTask(byte[] headerBytes, byte[] requestBytes) throws Exception {

        this.headerBytes = headerBytes;
        this.requestBytes = requestBytes;
    }

    /**
     * Each close has its own try block, so a failure on one still lets the others and the
     * connection close.
     */
    public void closeStreams() {

		try {
			if (this.output != null) this.output.close();
		} catch (Exception e) {}
		
		try {
			if (this.input != null) this.input.close();
		} catch (Exception e) {}
		
		try {
			if (this.connection != null) this.connection.close();
		} catch (Exception e) {}
		
		
	}

    public byte[] readResponse() {
        

        byte[] data = null;



		try {

        boolean loop = true;
        boolean ack = false;
        while (loop) {

            // An acknowledgement requested by the previous header is sent only after that frame's
            // body has been read, just before the next header.
            if (ack) {
                sendAck();
                ack = false;
            }

            byte[] buffer = new byte[70];
            this.input.readFully(buffer);

            StockPacket packet = new StockPacket(buffer);
            // The body length of each frame comes from getTimestampValue on its 70-byte header.
            int length = packet.getTimestampValue();

            // Flag "0" marks the last frame, and type "1" on it means success; any flag other than
            // "0" or "1" continues without an acknowledgement.
            if (packet.getFlagText().equals("0")) {

                loop = false;

                if (packet.getTypeCodeText().equals("1")) {

                    this.success = true;
                }

            } else if (packet.getFlagText().equals("1")) {

                ack = true;
            }

            byte[] body = readBlock(length);

            byte[] temp = null;

            // Bodies are joined in arrival order: frames of 100 and 40 bytes give a 140-byte
            // reply.
            if (data == null) {

                temp = new byte[length];
                System.arraycopy(body, 0, temp, 0, temp.length);

            } else {

                temp = new byte[data.length + length];
                System.arraycopy(data, 0, temp, 0, data.length);
                System.arraycopy(body, 0, temp, data.length, body.length);
            }

            data = temp;
        }

		} catch (Exception e) {
			// A reply cut off by a failed read is no reply, even after its last header said success.
			data = null;
			this.success = false;
		}



        return data;
    }

    public boolean isSuccess() {

        return this.success;
    }

    public void run() {

        try {

            try {

                String host = String.valueOf(StockUtils.tradeServers.elementAt(0));
                this.connection = (StreamConnection) Connector.open("socket://" + host);

            } catch (Exception e) {}

            // A failed open becomes an exception, so the finally block still runs its cleanup and
            // notify and response stays null.
            if (this.connection == null)
                throw new Exception();

            this.output = this.connection.openDataOutputStream();
            this.input = this.connection.openDataInputStream();

            this.output.write(this.headerBytes, 0, this.headerBytes.length);
            this.output.write(this.requestBytes, 0, this.requestBytes.length);
            this.output.flush();
			
			this.response = readResponse();
          

        } catch (Exception e) {

		} finally {
		
			closeStreams();
			
			try {
				synchronized (this) {
					notifyAll();
				}
			} catch (Exception e) {}

		}



    }

    private byte[] readBlock(int length) throws IOException {

        if (length < 0)
            throw new IOException();

        byte[] chunk = new byte[Math.min(length, 1024)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;

        while (remaining > 0) {
            int n = this.input.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0)
                throw new EOFException();
            out.write(chunk, 0, n);
            remaining -= n;
        }

        return out.toByteArray();
    }

    /**
     * The acknowledgement is a default packet with sub type 'A'; write errors are ignored.
     */
    private void sendAck() {

        StockPacket packet = new StockPacket();
        packet.setSubType('A');

        byte[] data = packet.toBytes();

        try {

            this.output.write(data, 0, data.length);
            this.output.flush();

        } catch (Exception e) {}
    }

}
