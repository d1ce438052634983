// Stand-in for the bank's mobile-banking HTTPS server (https://contoso.example/mbanking/...), which
// can't be had. It listens on 127.0.0.1 only; the phone reaches it through the JVM's HTTPS proxy
// setting: the port takes the proxy's CONNECT and tunnels it to a TLS server whose certificate, for
// contoso.example, keytool makes on the first start into the key store named by -Dbank.keystore
// (default target/bank-tls.p12, password "bankserver"); the phone trusts it through
// -Djavax.net.ssl.trustStore. A request body is AppState.encrypt(record.toBytes()) of one of the unnamed.*Record*
// classes; the reply body is the record the Teller filled, coded the same way.
//
// Run: java bankserver.BankServer [port [data file]]  (or -Dbank.port=... -Dbank.data=...),
// defaults 8765 and stubs/bank-data.txt. From a test: new BankServer(0, data).start(), getPort().
package bankserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import unnamed.AppState;
import unnamed.BaseRecord;

public class BankServer {
    private static final String PREFIX = "/mbanking/";
    public static final String KEYSTORE_PASSWORD = "bankserver";

    private final int port;
    private final Bank bank;
    private final Teller teller;
    private HttpsServer server;
    private ServerSocket proxy;

    /** Loads the data (the stream is read to its end, not closed); port 0 takes a free port. */
    public BankServer(int port, InputStream data) throws IOException {
        this.port = port;
        this.bank = new Bank(data);
        this.teller = new Teller(bank);
    }

    public synchronized void start() throws IOException {
        if (server != null)
            return;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls(keyStore())));
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        proxy = new ServerSocket(port, 50, loopback);
        final ServerSocket listening = proxy;
        Thread accept = new Thread("bank proxy") {
            public void run() {
                try {
                    while (true)
                        tunnel(listening.accept());
                } catch (IOException e) {
                    // stopped
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    /** The proxy port listened on, or -1 when not started. */
    public synchronized int getPort() {
        return proxy == null ? -1 : proxy.getLocalPort();
    }

    public synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
        try {
            if (proxy != null)
                proxy.close();
        } catch (IOException e) {
            // already closed
        }
        proxy = null;
    }

    /** The key store of the TLS server: made by the JDK's keytool when it isn't there yet. */
    public static File keyStore() throws IOException {
        File file = new File(System.getProperty("bank.keystore", "target/bank-tls.p12"));
        if (!file.exists()) {
            if (file.getAbsoluteFile().getParentFile() != null)
                file.getAbsoluteFile().getParentFile().mkdirs();
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process run = new ProcessBuilder(keytool, "-genkeypair", "-alias", "bank", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=contoso.example",
                    "-ext", "SAN=dns:contoso.example", "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD).inheritIO().start();
            try {
                if (run.waitFor() != 0)
                    throw new IOException("keytool failed to make " + file);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return file;
    }

    private static SSLContext tls(File keyStore) throws IOException {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(keyStore);
            try {
                keys.load(in, KEYSTORE_PASSWORD.toCharArray());
            } finally {
                in.close();
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, KEYSTORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Takes a proxy's CONNECT on its own thread and joins the phone to the TLS server. */
    private void tunnel(final Socket phone) {
        final int tlsPort = server.getAddress().getPort();
        new Thread("bank tunnel") {
            public void run() {
                try {
                    InputStream in = phone.getInputStream();
                    StringBuffer head = new StringBuffer();
                    int c;
                    while (head.indexOf("\r\n\r\n") < 0 && (c = in.read()) != -1)
                        head.append((char) c);
                    OutputStream out = phone.getOutputStream();
                    if (!head.toString().startsWith("CONNECT ")) {
                        out.write("HTTP/1.1 405 CONNECT only\r\nContent-Length: 0\r\n\r\n".getBytes("US-ASCII"));
                        phone.close();
                        return;
                    }
                    Socket tls = new Socket(InetAddress.getByName("127.0.0.1"), tlsPort);
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
                    out.flush();
                    pipe(tls.getInputStream(), out, phone, tls);
                    pipe(in, tls.getOutputStream(), phone, tls);
                } catch (IOException e) {
                    try {
                        phone.close();
                    } catch (IOException closed) {
                        // gone already
                    }
                }
            }
        }.start();
    }

    /** Copies one way until either side ends, then closes both. */
    private static void pipe(final InputStream in, final OutputStream out, final Socket a, final Socket b) {
        Thread copy = new Thread("bank pipe") {
            public void run() {
                byte[] chunk = new byte[4096];
                try {
                    int n;
                    while ((n = in.read(chunk)) != -1) {
                        out.write(chunk, 0, n);
                        out.flush();
                    }
                } catch (IOException e) {
                    // the other side closed
                } finally {
                    try {
                        a.close();
                        b.close();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        };
        copy.setDaemon(true);
        copy.start();
    }

    /** The bank's state, for tests that look at balances and PINs. */
    public Bank getBank() {
        return bank;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            // a request through a proxy names the absolute URI; only its path counts
            String path = exchange.getRequestURI().getPath();
            String service = path != null && path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
            Class<?> type = Teller.recordType(service);
            if (type == null) {
                send(exchange, 404, ("no such service: " + path).getBytes("UTF-8"));
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "POST only".getBytes("UTF-8"));
                return;
            }
            BaseRecord request = decode(readAll(exchange.getRequestBody()), type);
            if (request == null) {
                send(exchange, 400, "body does not decode".getBytes("UTF-8"));
                return;
            }
            BaseRecord reply = teller.handle(service, request);
            send(exchange, 200, AppState.encrypt(reply.toBytes()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    /**
     * The record in the body: its class name comes first, must name an unnamed.*Record* class
     * the service reads. Null when the body does not decode to one.
     */
    static BaseRecord decode(byte[] body, Class<?> type) {
        try {
            byte[] plain = AppState.decrypt(body);
            String name = new DataInputStream(new ByteArrayInputStream(plain)).readUTF();
            if (!name.startsWith("unnamed.") || name.indexOf("Record") < 0)
                return null;
            Class<?> c = Class.forName(name, false, BankServer.class.getClassLoader());
            if (!type.isAssignableFrom(c))
                return null;
            BaseRecord record = (BaseRecord) c.newInstance();
            record.fromBytes(plain);
            return record;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1)
            out.write(chunk, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("bank.port", 8765).intValue();
        String file = args.length > 1 ? args[1] : System.getProperty("bank.data", "stubs/bank-data.txt");
        InputStream data = new FileInputStream(file);
        BankServer server;
        try {
            server = new BankServer(port, data);
        } finally {
            data.close();
        }
        server.start();
        System.out.println("Bank stand-in server: HTTPS proxy on 127.0.0.1 port " + server.getPort()
                + ", key store " + keyStore());
    }
}
