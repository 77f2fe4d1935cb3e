/*
 * Stand-in for the company's SOAP services, which can't be had here: NeoService.asmx (login,
 * getAll, insert) and OrderService.asmx (insert), SOAP 1.1 in the .NET style, on 127.0.0.1. It
 * answers from the data files of a folder (one file an entity, one row a line, fields joined by
 * '|', as SincActivity splits them) and appends what it receives to the files of another.
 * The app reaches it through the JVM's http.proxyHost/http.proxyPort, so it routes by path.
 *
 * Run: java stubs/server/neoservice/NeoServiceStub.java [port=8099] [data=stubs/data] [store=target/recebidos]
 */
package neoservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class NeoServiceStub {
    private final HttpServer server;
    private final Path data;
    private final Path store;

    public NeoServiceStub(int port, Path data, Path store) throws IOException {
        this.data = data;
        this.store = store;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        Path store = Paths.get(args.length > 2 ? args[2] : "target/recebidos");
        NeoServiceStub s = new NeoServiceStub(port, data, store);
        System.out.println("NeoService/OrderService stand-in on 127.0.0.1:" + s.getPort());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = "";
        String answer = null;
        String fault = null;
        try {
            Document doc;
            try {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setNamespaceAware(true);
                doc = f.newDocumentBuilder().parse(ex.getRequestBody());
            } catch (Exception e) {
                throw new IllegalArgumentException("Requisição SOAP inválida");
            }
            Element call = firstElement(doc.getElementsByTagNameNS("*", "Body").item(0));
            if (call == null) throw new IllegalArgumentException("Requisição SOAP sem chamada");
            method = call.getLocalName();
            Map<String, String> p = new HashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent());
            }
            if (path.endsWith("/NeoService.asmx") && method.equals("login")) {
                answer = login(p.get("idEmp"), p.get("idEst"), p.get("senha"));
            } else if (path.endsWith("/NeoService.asmx") && method.equals("getAll")) {
                answer = getAll(p.get("entityName"), p.get("idEst"),
                        Integer.parseInt(p.get("limit")), Integer.parseInt(p.get("offset")));
            } else if ((path.endsWith("/NeoService.asmx") || path.endsWith("/OrderService.asmx")) && method.equals("insert")) {
                answer = insert(p.get("entityName"), p.get("list"));
            } else {
                throw new IllegalArgumentException("Serviço ou método desconhecido: " + path + " " + method);
            }
        } catch (Exception e) {
            fault = e.getMessage() == null ? e.toString() : e.getMessage();
        }
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + (fault == null
                ? "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + escape(answer)
                + "</" + method + "Result></" + method + "Response>"
                : "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(fault) + "</faultstring></soap:Fault>")
                + "</soap:Body></soap:Envelope>";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(fault == null ? 200 : 500, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers the station id when company, station and password match a line of login.txt. */
    private String login(String idEmp, String idEst, String senha) throws IOException {
        for (String[] row : rows("login")) {
            if (row[0].equals(idEmp) && row[1].equals(idEst) && row[2].equals(senha)) return row[1];
        }
        return "Empresa, estação ou senha inválida";
    }

    /** One page of the entity's rows, joined by '^'; "" past the end. */
    private String getAll(String entity, String idEst, int limit, int offset) throws IOException {
        List<String> page = new ArrayList<>();
        int i = 0;
        for (String[] row : rows(entity)) {
            // station rows and station settings go only to their own station
            if ((entity.equals("est") || entity.equals("est_cnf")) && !row[1].equals(idEst)) continue;
            if (i >= offset && i < offset + limit) page.add(String.join("|", row));
            i++;
        }
        return String.join("^", page);
    }

    private String insert(String entity, String list) throws IOException {
        String[] rows = list.split("\\^");
        if (entity.equals("part")) {
            for (String row : rows) {
                String[] f = row.split("\\|", -1);
                if (f.length != 22 || !isInt(f[0]) || f[1].isEmpty()) return "Erro: cliente inválido: " + row;
            }
            append("part", rows);
            return rows.length + " cliente(s) recebido(s)";
        }
        if (entity.equals("ped")) {
            String[] h = rows[0].split("\\|", -1);
            if (h.length < 10 || !isInt(h[0]) || !isInt(h[1]) || !isDate(h[2]) || !isNumber(h[8])) {
                return "Erro: pedido inválido: " + rows[0];
            }
            for (int i = 1; i < rows.length; i++) {
                String[] f = rows[i].split("\\|", -1);
                if (f.length < 9 || !f[0].equals(h[0]) || !isInt(f[2]) || !isNumber(f[4]) || !isNumber(f[5]) || !isNumber(f[8])) {
                    return "Erro: item do pedido " + h[0] + " inválido: " + rows[i];
                }
            }
            append("ped", new String[]{list});
            return "Pedido " + h[0] + " recebido com " + (rows.length - 1) + " item(ns)";
        }
        throw new IllegalArgumentException("Entidade desconhecida: " + entity);
    }

    private List<String[]> rows(String entity) throws IOException {
        Path f = data.resolve(entity + ".txt");
        if (!entity.matches("[a-z_]+") || !Files.exists(f)) throw new IllegalArgumentException("Entidade desconhecida: " + entity);
        List<String[]> r = new ArrayList<>();
        for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
            if (!line.isEmpty()) r.add(line.split("\\|", -1));
        }
        return r;
    }

    private void append(String entity, String[] rows) throws IOException {
        Files.createDirectories(store);
        Files.write(store.resolve(entity + ".txt"), (String.join("\n", rows) + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static boolean isInt(String s) {
        return s.matches("-?\\d+");
    }

    private static boolean isNumber(String s) {
        return s.matches("-?\\d+(\\.\\d+)?");
    }

    private static boolean isDate(String s) {
        for (String pattern : new String[]{"yyyy-MM-dd", "dd/MM/yyyy"}) {
            SimpleDateFormat f = new SimpleDateFormat(pattern);
            f.setLenient(false);
            try {
                if (f.format(f.parse(s)).equals(s)) return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    private static Element firstElement(Node parent) {
        if (parent == null) return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
