// Stand-in for Android's LocalServerSocket under Robolectric (which has none): a shadow over a Java Unix domain server socket bound to the name's socket file.
package stubs.localsocket;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
    private ServerSocketChannel channel;
    private Path path;

    /** Binding a name that is in use fails, as it does on a device. */
    @Implementation
    protected void __constructor__(String name) throws IOException {
        path = ShadowLocalSocket.path(name);
        channel = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        channel.bind(UnixDomainSocketAddress.of(path));
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
        LocalSocket socket = new LocalSocket();
        ((ShadowLocalSocket) Shadow.extract(socket)).setChannel(channel.accept());
        return socket;
    }

    @Implementation
    protected void close() throws IOException {
        channel.close();
        Files.deleteIfExists(path);
    }
}
