/*
 * Stand-in for the PC program that receives and serves files over TCP (the COMSYS protocol),
 * which is not part of this code. Written from what PubUtils.SendBinCh/SendBinEn and
 * RecvBinCh/RecvBinEn send and expect: files sent to it are saved under their names in a folder,
 * and files in that folder are served back.
 *
 * Start: java stubs/comsys/ComsysServer.java PORT FOLDER
 */
package comsys;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ComsysServer {

    public static void main(String[] args) throws IOException {
        File dir = new File(args[1]);
        start(Integer.parseInt(args[0]), dir);
        System.out.println("COMSYS on port " + args[0] + ", folder " + dir.getAbsolutePath());
    }

    /** Listens on port until the returned socket is closed; each connection is served on its own thread. */
    public static ServerSocket start(int port, File dir) throws IOException {
        dir.mkdirs();
        ServerSocket server = new ServerSocket(port);
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket, dir)).start();
                } catch (IOException e) {
                    // closed
                }
            }
        }).start();
        return server;
    }

    static void serve(Socket socket, File dir) {
        try (Socket s = socket) {
            s.setSoTimeout(5000); // a client that stays silent this long is dropped
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            send(out, "COMSYS");
            String command = readLine(in);
            if (command.equals("@#SENDBIN@#")) {
                send(out, "ACK");
                File file = new File(dir, new File(readLine(in)).getName());
                send(out, "ACK");
                long size = Long.parseLong(readLine(in).trim());
                send(out, "ACK");
                byte[] block = new byte[1024];
                try (FileOutputStream f = new FileOutputStream(file)) {
                    while (size > 0) {
                        int n = (int) Math.min(block.length, size);
                        readFully(in, block, n);
                        f.write(block, 0, n);
                        size -= n;
                        send(out, "ACK");
                    }
                }
                System.out.println("received " + file);
            } else if (command.equals("@#RECVBIN@#")) {
                send(out, "ACK");
                File file = new File(dir, new File(readLine(in)).getName());
                if (!file.isFile()) {
                    send(out, "NOFILE");
                    return;
                }
                send(out, "ACK");
                if (!readLine(in).equals("SIZE")) return;
                byte[] data = Files.readAllBytes(file.toPath());
                // The size line goes out with the first block, in one write.
                out = new BufferedOutputStream(out, 2048);
                out.write((data.length + "\r\n").getBytes(StandardCharsets.UTF_8));
                for (int off = 0; off < data.length; off += 1024) {
                    out.write(data, off, Math.min(1024, data.length - off));
                    out.flush();
                    readLine(in);
                }
                out.flush();
                System.out.println("sent " + file);
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("connection ended: " + e);
        }
    }

    static void send(OutputStream out, String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** A line ended by '\r' (as the client sends them); '\n' is skipped. */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\r'; b = in.read()) {
            if (b < 0) throw new EOFException();
            if (b != '\n') line.write(b);
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    static void readFully(InputStream in, byte[] block, int n) throws IOException {
        for (int off = 0; off < n; ) {
            int r = in.read(block, off, n - off);
            if (r < 0) throw new EOFException();
            off += r;
        }
    }
}
