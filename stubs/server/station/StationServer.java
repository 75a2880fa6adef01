/*
 * Stand-in for the station's servers (JDK only): the web service, the upload receiver, the logo
 * and the stream. The app names host names, so this is reached as an HTTP proxy (http.proxyHost
 * and http.proxyPort) and tells the requests apart by what they ask for:
 * - index.php?apartado=app&action=getsocial|getmensaje&email=E: stations/E/ACTION.json, or [] for
 *   an unknown station;
 * - a POST: the multipart upload of a clip, stored under the uploads folder for its station;
 * - a .png: a plain placeholder logo;
 * - anything else: the stream, a tone sent until the client closes.
 * Run on its own: java stubs/server/station/StationServer.java [port]
 */
package station;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.concurrent.atomic.AtomicInteger;

public class StationServer {

    private final Path stations;
    private final Path uploads;
    private ServerSocket server;
    /** Streams open now. */
    public final AtomicInteger streams = new AtomicInteger();

    public StationServer(Path stations, Path uploads) {
        this.stations = stations;
        this.uploads = uploads;
    }

    public static void main(String[] args) throws Exception {
        StationServer server = new StationServer(Paths.get("stubs/server/stations"),
                Paths.get(System.getProperty("java.io.tmpdir"), "station-uploads"));
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        Thread.currentThread().join();
    }

    /** Starts on the loopback address; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    if (server.isClosed()) {
                        client.close();
                        return;
                    }
                    daemon(() -> {
                        try (Socket open = client) {
                            handle(open);
                        } catch (IOException | RuntimeException e) {
                            // the client went away, or asked for nothing this server knows
                        }
                    });
                }
            } catch (IOException e) {
                // stopped
            }
        });
        System.out.println("station server: proxy on 127.0.0.1:" + server.getLocalPort() + ", stations in " + stations);
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "station-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** One request a connection, its target the whole URL as a proxy gets it. */
    private void handle(Socket client) throws IOException {
        InputStream in = new BufferedInputStream(client.getInputStream());
        String[] request = line(in).split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String header = line(in); !header.isEmpty(); header = line(in)) {
            int colon = header.indexOf(':');
            headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
        }
        // Only a Content-Length body is read, so a chunked request body arrives here as empty,
        // whereas an HTTP/1.1 server decodes chunked bodies.
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        URI uri = URI.create(request[1]);
        OutputStream out = client.getOutputStream();
        String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        if (query.contains("apartado=app")) {
            String email = param(query, "email");
            Path data = stations.resolve(email).resolve(param(query, "action") + ".json");
            System.out.println("service: " + param(query, "action") + " for " + email);
            send(out, 200, "application/json", Files.isRegularFile(data)
                    ? Files.readAllBytes(data) : "[]".getBytes(StandardCharsets.UTF_8));
        } else if (request[0].equals("POST")) {
            upload(out, headers.get("content-type"), new String(body, StandardCharsets.ISO_8859_1));
        } else if (uri.getPath().endsWith(".png")) {
            BufferedImage logo = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = logo.getGraphics();
            graphics.setColor(new Color(0x1E88E5));
            graphics.fillRect(0, 0, 120, 60);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(logo, "png", png);
            send(out, 200, "image/png", png.toByteArray());
        } else {
            stream(out, uri.getHost() + ":" + uri.getPort(), client.getRemoteSocketAddress());
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new IOException("end of request");
            }
            line.append((char) c);
        }
        return line.toString().trim();
    }

    private void upload(OutputStream out, String type, String body) throws IOException {
        String email = null;
        String file = null;
        String name = "clip";
        if (type != null && type.contains("boundary=")) {
            for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                int start = part.indexOf("\r\n\r\n");
                if (start < 0) {
                    continue;
                }
                String headers = part.substring(0, start);
                String content = part.substring(start + 4, Math.max(start + 4, part.length() - 2));
                if (headers.contains("name=\"email\"")) {
                    email = content;
                } else if (headers.contains("filename=\"")) {
                    file = content;
                    name = headers.replaceAll("(?s).*filename=\"([^\"/]*)\".*", "$1");
                }
            }
        }
        if (email == null || file == null || !Files.isDirectory(stations.resolve(email))) {
            System.out.println("upload: refused, station " + email);
            send(out, 404, "text/plain", "Unknown station".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path folder = Files.createDirectories(uploads.resolve(email));
        Path stored = folder.resolve(System.currentTimeMillis() + "-" + name);
        Files.write(stored, file.getBytes(StandardCharsets.ISO_8859_1));
        System.out.println("upload: " + file.length() + " bytes for " + email + " stored in " + stored);
        send(out, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }

    /** An 8 kHz, 8-bit tone of 440 Hz, a quarter of a second at a time. */
    private void stream(OutputStream out, String station, SocketAddress client) {
        System.out.println("stream " + station + ": opened by " + client);
        streams.incrementAndGet();
        long sent = 0;
        try {
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: audio/basic\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            byte[] chunk = new byte[2000];
            for (int t = 0; ; t += chunk.length) {
                for (int i = 0; i < chunk.length; i++) {
                    chunk[i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * 440 * (t + i) / 8000.0));
                }
                out.write(chunk);
                out.flush();
                sent += chunk.length;
                Thread.sleep(250);
            }
        } catch (IOException | InterruptedException e) {
            System.out.println("stream " + station + ": closed after " + sent + " bytes");
        } finally {
            streams.decrementAndGet();
        }
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
