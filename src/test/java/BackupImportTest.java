import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class BackupImportTest extends TestSupport {

    static String sql(String statement) throws Exception {
        return run(HOME + "/mysql/bin/mysql", "-u", "root", "--default-character-set=utf8mb4", "-N", "-e", statement, "myblast_standalone");
    }

    /** fills the dialog's field, presses its button and returns the dialog's messages once it is done */
    static String press(Object dialog, String field, String value, String button) throws Exception {
        JTextField f = get(dialog, field);
        SwingUtilities.invokeAndWait(() -> f.setText(value));
        click(dialog, button);
        JButton b = get(dialog, button);
        waitFor("the task done", 120, b::isEnabled);
        Thread.sleep(300);
        return ((JTextArea) get(dialog, "message")).getText();
    }

    @Test
    public void backupThenImportBringsBackTheDataAndTheFiles() throws Exception {
        run("net", "start", "myblast_mysql");
        // 'kept row Łódź', its letters in hex, as a command line takes them in the program's own charset
        sql("CREATE TABLE IF NOT EXISTS note (text VARCHAR(40)) CHARACTER SET utf8mb4; INSERT INTO note VALUES (CONCAT('kept row ', _utf8mb4 X'C581C3B364C5BA'));");
        Files.createDirectories(file("blastbase/sample").toPath());
        Files.writeString(file("blastbase/sample/seq.fasta").toPath(), ">s1\nACGT\n");
        Files.writeString(file("blastbase/blastbin/blastall").toPath(), "tool");
        File dir = new File(Files.createTempDirectory("backups").toFile(), "new folder");

        backupDialog backup = new backupDialog(frame(), true, HOME);
        AtomicInteger offEventThread = offEventThread(get(backup, "message"));
        String out = press(shown(backup), "backupdir", dir.getPath(), "okButton");
        assertFalse(out, out.contains("Error!"));
        assertEquals(0, offEventThread.get());
        File[] sqlfile = dir.listFiles((d, n) -> n.matches("myblast\\d{14}\\.sql"));
        assertEquals(1, sqlfile.length);
        assertTrue(Files.readString(sqlfile[0].toPath()).contains("kept row Łódź"));
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(sqlfile[0].getPath().replace(".sql", ".zip"))) {
            zip.stream().forEach(e -> entries.add(e.getName()));
        }
        assertTrue(entries.toString(), entries.contains("sample/seq.fasta"));
        assertFalse(entries.toString().contains("blastbin"));
        assertEquals(dir.getPath(), new SettingData(HOME).getBackup());

        sql("DELETE FROM note;");
        Files.delete(file("blastbase/sample/seq.fasta").toPath());
        out = press(shown(new ImportDataDialog(frame(), true, HOME)), "backupfile", sqlfile[0].getPath().replace(".sql", ".zip"), "okButton");
        assertFalse(out, out.contains("Error!"));
        assertEquals("kept row Łódź\n", sql("SELECT text FROM note;"));
        assertEquals(">s1\nACGT\n", read(file("blastbase/sample/seq.fasta")));
        assertEquals("tool", read(file("blastbase/blastbin/blastall")));
    }

    @Test
    public void importRefusesAMissingFileAndAnEntryOutsideBlastbase() throws Exception {
        ImportDataDialog dialog = shown(new ImportDataDialog(frame(), true, HOME));
        String out = press(dialog, "backupfile", "", "okButton");
        assertTrue(out, out.contains("Selected file:  does not exist!"));

        File zip = new File(Files.createTempDirectory("evil").toFile(), "myblast1.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            zos.putNextEntry(new ZipEntry("../outside.txt"));
            zos.write("bad".getBytes());
        }
        out = press(dialog, "backupfile", zip.getPath(), "okButton");
        assertTrue(out, out.contains("Error!java.io.IOException: Zip entry is outside of the target dir: ../outside.txt"));
        assertFalse(file("outside.txt").exists());
    }

    @Test
    public void backupTellsWhenMysqlCannotStartOrTheDumpFails() throws Exception {
        run("net", "stop", "myblast_mysql");
        File ini = file("mysql/my.ini");
        String saved = read(ini);
        try (ServerSocket taken = new ServerSocket(0)) {
            Files.writeString(ini.toPath(), saved.replace("port=3306", "port=" + taken.getLocalPort()));
            String out = press(shown(new backupDialog(frame(), true, HOME)), "backupdir", "target", "okButton");
            assertTrue(out, out.contains("Error! Mysql server is close."));
        } finally {
            Files.writeString(ini.toPath(), saved);
        }

        run("net", "start", "myblast_mysql");
        sql("DROP DATABASE myblast_standalone;");
        try {
            String out = press(shown(new backupDialog(frame(), true, HOME)), "backupdir", "target", "okButton");
            assertTrue(out, out.contains("Error!java.io.IOException: mysqldump failed with exit code"));
            assertFalse(out, out.contains("Save to"));
        } finally {
            run(HOME + "/mysql/bin/mysql", "-u", "root", "-e", "CREATE DATABASE myblast_standalone;");
        }
    }
}
