import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SettingDialogTest extends TestSupport {

    static settingDialog dialog(String mysql, String tomcat) throws Exception {
        settingDialog d = new settingDialog(frame(), true, HOME, get(frame(), "message"));
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JTextField) get(d, "mysql")).setText(mysql);
                ((JTextField) get(d, "tomcat")).setText(tomcat);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return d;
    }

    static void setPorts(String mysql, String tomcat) throws Exception {
        settingDialog d = dialog(mysql, tomcat);
        click(d, "okButton");
        waitFor("the settings saved", 120, () -> !d.isDisplayable());
    }

    static boolean answers(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void showsThePortsAndRefusesOneThatIsNotANumber() throws Exception {
        String cfg = read(file("bin/myblast.cfg")), ini = read(file("mysql/my.ini"));
        settingDialog d = dialog("abc", "8080");
        assertEquals("3306", ((JTextField) get(new settingDialog(frame(), true, HOME, new JTextArea()), "mysql")).getText());
        click(d, "okButton");
        assertTrue(((JTextArea) get(d, "message")).getText().startsWith("Error!"));
        assertTrue(d.isDisplayable());
        assertEquals(cfg, read(file("bin/myblast.cfg")));
        assertEquals(ini, read(file("mysql/my.ini")));
    }

    @Test
    public void changedPortsReachTheFilesAndTheRestartedServices() throws Exception {
        run("net", "start", "myblast_mysql");
        run("net", "start", "tomcat5");
        setPorts("3307", "8081");
        try {
            assertTrue(!running("myblast_mysql") && !running("tomcat5"));
            assertTrue(read(file("mysql/my.ini")).matches("(?s)\\[client\\]\\nport=3307\\n.*\\[mysqld\\]\\nport=3307\\n.*"));
            assertTrue(read(file("Tomcat5.5/conf/catalina/localhost/myblast_standalone.xml")).contains("url=\"jdbc:mysql://localhost:3307/\""));
            assertTrue(read(file("Tomcat5.5/conf/server.xml")).contains("<Connector port=\"8081\" "));
            assertTrue(read(file("bin/myblast.cfg")).contains("mysql_port=3307\ntomcat_port=8081\n"));
            assertTrue(((JTextArea) get(frame(), "message")).getText().contains("8081"));
            run("net", "start", "myblast_mysql");
            run("net", "start", "tomcat5");
            assertTrue(answers(3307) && !answers(3306));
            assertEquals(200, ((java.net.HttpURLConnection) new URL("http://localhost:8081/myblast_standalone").openConnection()).getResponseCode());
        } finally {
            setPorts("3306", "8080");
        }
        assertTrue(read(file("bin/myblast.cfg")).contains("mysql_port=3306\ntomcat_port=8080\n"));
    }

    @Test
    public void aFailedRenameKeepsTheConfigAndIsReported() throws Exception {
        // a folder in the place of each backup copy makes the rename fail, as a locked file does
        File[] inUse = { file("mysql/my_old.ini/in-use"), file("Tomcat5.5/conf/server_old.xml/in-use") };
        String ini = read(file("mysql/my.ini")), xml = read(file("Tomcat5.5/conf/server.xml")), cfg = read(file("bin/myblast.cfg"));
        JTextArea main = get(frame(), "message");
        AtomicInteger offEventThread = offEventThread(main);
        try {
            for (File f : inUse) {
                f.getParentFile().delete();
                f.mkdirs();
            }
            for (String[] ports : new String[][] { { "3307", "8080" }, { "3306", "8081" } }) {
                int from = main.getText().length();
                setPorts(ports[0], ports[1]);
                assertTrue(main.getText(), main.getText().substring(from).startsWith("Error!java.lang.RuntimeException: java.nio.file."));
                assertEquals(ini, read(file("mysql/my.ini")));
                assertEquals(xml, read(file("Tomcat5.5/conf/server.xml")));
                assertEquals(cfg, read(file("bin/myblast.cfg")));
            }
            assertEquals(0, offEventThread.get());
        } finally {
            for (File f : inUse) {
                f.delete();
                f.getParentFile().delete();
            }
            Files.writeString(file("mysql/my.ini").toPath(), ini);
            Files.writeString(file("Tomcat5.5/conf/server.xml").toPath(), xml);
            Files.writeString(file("bin/myblast.cfg").toPath(), cfg);
        }
    }
}
