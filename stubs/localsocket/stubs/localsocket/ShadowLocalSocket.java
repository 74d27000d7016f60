// Stand-in for Android's LocalSocket under Robolectric (which has none): a shadow over a Java Unix domain socket, one socket file per name in a temporary folder.
package stubs.localsocket;

import android.net.Credentials;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    private static Path folder;
    private SocketChannel channel;

    /** The socket file that stands for a local socket name. */
    static synchronized Path path(String name) throws IOException {
        if (folder == null) {
            folder = Files.createTempDirectory("localsocket");
            folder.toFile().deleteOnExit();
        }
        return folder.resolve(name);
    }

    @Implementation
    protected void __constructor__() {
    }

    void setChannel(SocketChannel channel) {
        this.channel = channel;
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        channel = SocketChannel.open(StandardProtocolFamily.UNIX);
        channel.connect(UnixDomainSocketAddress.of(path(endpoint.getName())));
    }

    /** Reads straight from the channel, so a blocked read does not hold up writes. */
    @Implementation
    protected InputStream getInputStream() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return channel.read(ByteBuffer.wrap(b, off, len));
            }
        };
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
                while (buffer.hasRemaining()) {
                    channel.write(buffer);
                }
            }
        };
    }

    /** Both ends live in this process, so the peer is this process. */
    @Implementation
    protected Credentials getPeerCredentials() {
        return new Credentials(Process.myPid(), Process.myUid(), Process.myUid());
    }

    @Implementation
    protected void close() throws IOException {
        if (channel != null) {
            channel.close();
        }
    }
}
