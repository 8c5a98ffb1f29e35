/*
 * Runs SocketHandler against a one-connection ServerSocket on loopback. A peer thread reads one
 * line, records it, writes "world" and keeps the socket open for 500 ms before closing it. The
 * handler is pointed at that port, given the application, and given a listener that records
 * received bytes as UTF-8. The test then expects the server to get "hello" and the client to get
 * "world", each within ten seconds.
 */
package org.elnetra.utils.net.socket;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SocketHandler sends through SendThread and receives through ReceiveThread. */
@RunWith(RobolectricTestRunner.class)
public class SocketHandlerTest {

    @Test
    public void sendsAndReceivesThroughALocalServer() throws Exception {
        BlockingQueue<String> atServer = new ArrayBlockingQueue<>(4);
        BlockingQueue<String> atClient = new ArrayBlockingQueue<>(4);
        // Port 0 picks a free port, and the backlog of 1 is enough because the handler is the only
        // client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread peer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    // readLine blocks until a newline arrives and strips it, which is why the sent
                    // text ends in "\n" and the assertion expects "hello".
                    atServer.add(in.readLine());
                    OutputStream out = s.getOutputStream();
                    out.write("world".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    // Keeps the connection open long enough for the client to read "world" before
                    // the peer closes the socket.
                    Thread.sleep(500);
                } catch (Exception e) {
                    // A failure in the peer is queued as text, so the first assertion shows the
                    // exception instead of only timing out.
                    atServer.add(e.toString());
                }
            });
            peer.start();
            SocketHandler handler = new SocketHandler();
            handler.configIpAndPort("127.0.0.1", server.getLocalPort());
            handler.init(RuntimeEnvironment.getApplication());
            handler.setCutDataByteListener((datas, count) ->
                    atClient.add(new String(datas, 0, count, StandardCharsets.UTF_8)));
            handler.sendMessage(new SendThread.SendMessage("hello\n"));
            assertEquals("hello", atServer.poll(10, TimeUnit.SECONDS));
            assertEquals("world", atClient.poll(10, TimeUnit.SECONDS));
            // Closes the handler before joining the peer, waiting at most 5 s for the peer to end.
            handler.close();
            peer.join(5000);
        }
    }
}
