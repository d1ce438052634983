// Stand-in for the bank's mobile-banking HTTP server (http://contoso.example/mbanking/...), which
// can't be had. It listens on 127.0.0.1 only; the phone reaches it through the JVM's HTTP proxy
// setting. A request body is AppState.encrypt(record.toBytes()) of one of the unnamed.*Record*
// classes; the reply body is the record the Teller filled, coded the same way.
//
// Run: java bankserver.BankServer [port [data file]]  (or -Dbank.port=... -Dbank.data=...),
// defaults 8765 and stubs/bank-data.txt. From a test: new BankServer(0, data).start(), getPort().
package bankserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import unnamed.AppState;
import unnamed.BaseRecord;

public class BankServer {
    private static final String PREFIX = "/mbanking/";

    private final int port;
    private final Bank bank;
    private final Teller teller;
    private HttpServer server;

    /** Loads the data (the stream is read to its end, not closed); port 0 takes a free port. */
    public BankServer(int port, InputStream data) throws IOException {
        this.port = port;
        this.bank = new Bank(data);
        this.teller = new Teller(bank);
    }

    public synchronized void start() throws IOException {
        if (server != null)
            return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** The port listened on, or -1 when not started. */
    public synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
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
        System.out.println("Bank stand-in server listening on 127.0.0.1 port " + server.getPort());
    }
}
