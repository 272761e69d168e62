import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class FTPDataDialogTest extends TestSupport {
    static final File SITE = new File("stubs/ftp/blast/db/FASTA");
    static Process ftp;

    /** NCBI's FTP site: Debian's pyftpdlib, anonymous and read-only, serving stubs/ftp on port 21 */
    @BeforeClass
    public static void startFtp() throws Exception {
        if (ftp == null || !ftp.isAlive()) {
            ftp = new ProcessBuilder("/usr/bin/python3", "-m", "pyftpdlib", "-i", "127.0.0.1", "-p", "21", "-d", "stubs/ftp")
                    .redirectErrorStream(true).redirectOutput(new File("target/ftp-test.log")).start();
        }
        waitFor("the FTP stand-in", 30, () -> {
            try (Socket s = new Socket("127.0.0.1", 21)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @AfterClass
    public static void stopFtp() throws Exception {
        ftp.destroy();
        ftp.waitFor();
    }

    static FTPDataDialog open() throws Exception {
        FTPDataDialog d = shown(new FTPDataDialog(frame(), true, HOME));
        waitFor("the listing", 60, d.gotask::isDone);
        return d;
    }

    static String[] column(FTPDataDialog d, int column) throws Exception {
        DefaultTableModel model = get(d, "model");
        String[] values = new String[model.getRowCount()];
        for (int i = 0; i < values.length; i++) values[i] = (String) model.getValueAt(i, column);
        return values;
    }

    static void select(FTPDataDialog d, String... names) throws Exception {
        JTable table = get(d, "jTable1");
        SwingUtilities.invokeAndWait(() -> {
            table.clearSelection();
            for (int i = 0; i < table.getRowCount(); i++)
                if (Arrays.asList(names).contains(table.getValueAt(i, 0))) table.addRowSelectionInterval(i, i);
        });
    }

    static void set(FTPDataDialog d, String field, String text) throws Exception {
        JTextField f = get(d, field);
        SwingUtilities.invokeAndWait(() -> f.setText(text));
    }

    static String messages(FTPDataDialog d) throws Exception {
        return ((JTextArea) get(d, "message")).getText();
    }

    /** presses Start and waits until every selected file has its DB id */
    static void runSelected(FTPDataDialog d) throws Exception {
        click(d, "okButton");
        JTable table = get(d, "jTable1");
        try {
            waitFor("the DB ids", 120, () -> Arrays.stream(table.getSelectedRows())
                    .allMatch(r -> String.valueOf(table.getValueAt(r, 3)).startsWith("DB_id:")));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; messages: " + messages(d));
        }
    }

    static String gunzip(String name) throws Exception {
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(new File(SITE, name)))) {
            return new String(in.readAllBytes(), "ISO-8859-1");
        }
    }

    @Test
    public void listsTheSiteWithTypesAndSizes() throws Exception {
        FTPDataDialog d = open();
        String[] names = column(d, 0);
        Arrays.sort(names);
        assertEquals("[ecoli.nt.gz, mito.nt.gz, pdbaa.gz]", Arrays.toString(names));
        int pdbaa = Arrays.asList(column(d, 0)).indexOf("pdbaa.gz");
        assertEquals("Protien", column(d, 1)[pdbaa]);
        assertEquals(Long.toString(new File(SITE, "pdbaa.gz").length()), column(d, 2)[pdbaa]);
        assertEquals("~" + new File(SITE, "pdbaa.gz").length() + "byte", column(d, 3)[pdbaa]);
        assertEquals("DNA", column(d, 1)[Arrays.asList(column(d, 0)).indexOf("mito.nt.gz")]);
        select(d, "pdbaa.gz", "mito.nt.gz");
        assertEquals("NCBI_mito.nt,NCBI_pdbaa", ((JTextField) get(d, "dbname")).getText());
    }

    @Test
    public void downloadsUnzipsAndUploadsTwoFiles() throws Exception {
        FTPDataDialog d = open();
        File dir = new File(Files.createTempDirectory("ftp").toFile(), "new");
        select(d, "pdbaa.gz", "mito.nt.gz");
        set(d, "dest", dir.getPath());
        runSelected(d);
        assertTrue(messages(d).contains("Create directory"));
        waitForBrowser("http://localhost:8080/myblast_standalone/MainMenu?act=mng_db_list");
        assertFalse(dir.exists());
        assertEquals(gunzip("pdbaa.gz"), read(file("blastbase/NCBI_pdbaa/NCBI_pdbaa.fasta")));
        assertEquals(gunzip("mito.nt.gz"), read(file("blastbase/NCBI_mito.nt/NCBI_mito.nt.fasta")));
    }

    @Test
    public void continuesAPartialDownloadFromItsLength() throws Exception {
        FTPDataDialog d = open();
        File dir = Files.createTempDirectory("partial").toFile();
        byte[] whole = Files.readAllBytes(new File(SITE, "ecoli.nt.gz").toPath());
        Files.write(new File(dir, "ecoli.nt.gz").toPath(), Arrays.copyOf(whole, 200));
        select(d, "ecoli.nt.gz");
        set(d, "dest", dir.getPath());
        set(d, "dbname", "partial_ecoli");
        runSelected(d);
        assertTrue(messages(d).contains("found! Start from 200..."));
        assertEquals(gunzip("ecoli.nt.gz"), read(file("blastbase/partial_ecoli/partial_ecoli.fasta")));
    }

    @Test
    public void uploadEndsWhenTheServerFailsTheStatusRequest() throws Exception {
        // a MyBlast server that takes the upload, then answers each status request with an error
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/myblast_standalone", ex -> {
            ex.getRequestBody().readAllBytes();
            boolean post = ex.getRequestMethod().equals("POST");
            if (post) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=1; Path=/myblast_standalone");
            ex.sendResponseHeaders(post || !ex.getRequestURI().getPath().endsWith("/DBFollow") ? 200 : 500, -1);
            ex.close();
        });
        server.start();
        File cfg = file("bin/myblast.cfg");
        String saved = read(cfg);
        Files.writeString(cfg.toPath(), "mysql_port=3306\ntomcat_port=" + server.getAddress().getPort() + "\n");
        try {
            FTPDataDialog d = open();
            select(d, "pdbaa.gz");
            set(d, "dest", Files.createTempDirectory("status").toString());
            click(d, "okButton");
            waitFor("the upload ended", 60, () -> d.uploadtask != null && d.uploadtask.isDone());
            assertEquals("Error!(UploadDB)", column(d, 4)[Arrays.asList(column(d, 0)).indexOf("pdbaa.gz")]);
        } finally {
            server.stop(0);
            Files.writeString(cfg.toPath(), saved);
        }
    }

    @Test
    public void startRefusesNoSelectionAndAWrongCountOfNames() throws Exception {
        FTPDataDialog d = open();
        click(d, "okButton");
        assertTrue(messages(d), messages(d).contains("Please select files listed at left side"));
        select(d, "pdbaa.gz", "mito.nt.gz");
        set(d, "dest", Files.createTempDirectory("count").toString());
        set(d, "dbname", "only_one");
        javax.swing.JButton start = get(d, "okButton");
        SwingUtilities.invokeLater(start::doClick);
        assertTrue(optionPaneMessage().contains("files(2) and FormatDB dbname(1) is different"));
    }

    @Test
    public void offlineListsTheSavedFilesAndRunsThemFromUnzip() throws Exception {
        stopFtp();
        try {
            FTPDataDialog d = open();
            File dir = Files.createTempDirectory("offline").toFile();
            Files.copy(new File(SITE, "pdbaa.gz").toPath(), new File(dir, "pdbaa.gz").toPath());
            Files.writeString(new File(dir, "notes.gz").toPath(), "not a known type");
            set(d, "dest", dir.getPath());
            click(d, "okButton");
            assertEquals("[pdbaa.gz]", Arrays.toString(column(d, 0)));
            select(d, "pdbaa.gz");
            set(d, "dbname", "offline_pdbaa");
            runSelected(d);
            assertEquals(gunzip("pdbaa.gz"), read(file("blastbase/offline_pdbaa/offline_pdbaa.fasta")));
        } finally {
            startFtp();
        }
    }
}
