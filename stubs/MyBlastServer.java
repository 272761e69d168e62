/*
 * Stand-in for the Tomcat 5.5 service "tomcat5" with the MyBlast web app myblast_standalone.
 * Run on its source: java stubs/MyBlastServer.java <install folder>   (stubs/bin/net does it for "net start tomcat5").
 * It listens on the port of the connector after the "Define a non-SSL" comment of Tomcat5.5/conf/server.xml,
 * writes its pid to Tomcat5.5/logs/tomcat5.pid, and answers what the control panel sends:
 *   GET  /myblast_standalone and below        a page
 *   POST /myblast_standalone/DBFollow         multipart seq_type, note (the db name) and upload_file, whose filename is
 *                                             the local path of a FASTA file: formats it and answers with a session cookie
 *   GET  /myblast_standalone/DBFollow         with that cookie: <div>DB_id:n name ...</div> once formatted
 *   GET  /myblast_standalone/MainMenu?act=mng_db_list   the formatted databases
 * Formatting counts the sequences and stores the file as blastbase/<name>/<name>.fasta; blastbase/dblist.txt lists
 * the databases (id, name, type, sequences), and the next DB id follows its last line.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyBlastServer {
    static File blastbase, dblist;
    static Map<String, String> sessions = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        File home = new File(args[0]);
        blastbase = new File(home, "blastbase");
        dblist = new File(blastbase, "dblist.txt");
        String xml = Files.readString(new File(home, "Tomcat5.5/conf/server.xml").toPath());
        Matcher port = Pattern.compile("port=\"(\\d+)\"").matcher(xml);
        if (!port.find(Math.max(0, xml.indexOf("Define a non-SSL")))) throw new IllegalStateException("no connector port");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(port.group(1))), 0);
        server.createContext("/myblast_standalone", MyBlastServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        Files.writeString(new File(home, "Tomcat5.5/logs/tomcat5.pid").toPath(), ProcessHandle.current().pid() + "\n");
        System.out.println("MyBlast web stand-in listening on port " + port.group(1));
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        String body;
        if (path.endsWith("/DBFollow") && ex.getRequestMethod().equals("POST")) {
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = field(form, "name=\"seq_type\"\\r?\\n\\r?\\n([^\\r\\n]*)");
            String name = field(form, "name=\"note\"\\r?\\n\\r?\\n([^\\r\\n]*)");
            File fasta = new File(field(form, "filename=\"([^\"]*)\""));
            if (!fasta.isFile() || name.isEmpty() || name.contains("/") || name.startsWith(".")) {
                code = 400;
                body = "<html><body><div>Error: no FASTA file " + fasta + " or no db name</div></body></html>";
            } else {
                String id = UUID.randomUUID().toString().replace("-", "");
                sessions.put(id, "");
                new Thread(() -> sessions.put(id, format(type, name, fasta))).start();
                ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/myblast_standalone");
                body = "<html><body><div>Formatting " + name + "</div></body></html>";
            }
        } else if (path.endsWith("/DBFollow")) {
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            String status = cookie == null ? "" : sessions.getOrDefault(cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1"), "");
            body = "<html><body>\n  <div>" + (status.isEmpty() ? "Formatting, please wait." : status) + "</div>\n</body></html>";
        } else if (path.endsWith("/MainMenu") && "act=mng_db_list".equals(ex.getRequestURI().getQuery())) {
            StringBuilder rows = new StringBuilder();
            if (dblist.exists()) {
                for (String line : Files.readAllLines(dblist.toPath())) {
                    rows.append("<tr><td>").append(line.replace("\t", "</td><td>")).append("</td></tr>\n");
                }
            }
            body = "<html><body><h1>Databases</h1>\n<table>\n<tr><th>DB_id</th><th>Name</th><th>Type</th><th>Sequences</th></tr>\n"
                    + rows + "</table></body></html>";
        } else {
            body = "<html><body><h1>MyBlast</h1></body></html>";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static String field(String form, String regex) {
        Matcher m = Pattern.compile(regex).matcher(form);
        return m.find() ? m.group(1).trim() : "";
    }

    static synchronized String format(String type, String name, File fasta) {
        try {
            List<String> lines = Files.readAllLines(fasta.toPath(), StandardCharsets.ISO_8859_1);
            long sequences = lines.stream().filter(l -> l.startsWith(">")).count();
            File dir = new File(blastbase, name);
            dir.mkdirs();
            Files.copy(fasta.toPath(), new File(dir, name + ".fasta").toPath(), StandardCopyOption.REPLACE_EXISTING);
            int id = 1;
            if (dblist.exists()) {
                List<String> dbs = Files.readAllLines(dblist.toPath());
                if (!dbs.isEmpty()) id = Integer.parseInt(dbs.get(dbs.size() - 1).split("\t")[0]) + 1;
            }
            Files.writeString(dblist.toPath(), id + "\t" + name + "\t" + type + "\t" + sequences + "\n",
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return "DB_id:" + id + " " + name + " " + type + " " + sequences + " sequences";
        } catch (IOException e) {
            return "Error: " + e;
        }
    }
}
