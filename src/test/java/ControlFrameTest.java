import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ControlFrameTest extends TestSupport {

    static String[] java(String... args) {
        String[] cmd = new String[4 + args.length];
        cmd[0] = "java";
        cmd[1] = "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file");
        cmd[2] = "-cp";
        cmd[3] = System.getProperty("java.class.path");
        System.arraycopy(args, 0, cmd, 4, args.length);
        return cmd;
    }

    static void stopAll() throws Exception {
        run("net", "stop", "tomcat5");
        run("net", "stop", "myblast_mysql");
    }

    static boolean shows(controlFrame f, String label, String icon) {
        try {
            return ((ImageIcon) ((JLabel) get(f, label)).getIcon()).getDescription().endsWith(icon);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void withoutArgumentAsksForTheInstall() throws Exception {
        assertTrue(run(java("controlFrame")).contains("please pass dist."));
    }

    @Test
    public void secondStartEndsTheFirstPanel() throws Exception {
        Process first = new ProcessBuilder(java("controlFrame", HOME)).redirectErrorStream(true)
                .redirectOutput(new File("target/first-panel.log")).start();
        waitFor("the first panel's window", 60, () -> {
            try {
                return run("tasklist", "/V").matches("(?s).*java\\.exe +" + first.pid() + " .*MyBlast Control Panel.*");
            } catch (Exception e) {
                return false;
            }
        });
        Process second = new ProcessBuilder(java("controlFrame", HOME)).redirectErrorStream(true)
                .redirectOutput(new File("target/second-panel.log")).start();
        try {
            assertTrue("the first panel ended", first.waitFor(60, TimeUnit.SECONDS));
            assertTrue(second.isAlive());
        } finally {
            first.destroy();
            second.destroy();
        }
    }

    @Test
    public void statusFollowsTheServices() throws Exception {
        controlFrame f = frame();
        JButton button = get(f, "startButton");
        stopAll();
        SwingUtilities.invokeAndWait(f::checkStatus);
        assertEquals("RESTART", button.getText());
        assertTrue(shows(f, "jLabel8", "smallStop.gif") && shows(f, "jLabel9", "smallStop.gif"));
        run("net", "start", "myblast_mysql");
        SwingUtilities.invokeAndWait(f::checkStatus);
        assertEquals("RESTART", button.getText());
        assertTrue(shows(f, "jLabel8", "smallStop.gif") && shows(f, "jLabel9", "smallStart.gif"));
        run("net", "start", "tomcat5");
        SwingUtilities.invokeAndWait(f::checkStatus);
        assertEquals("SHUTDOWN", button.getText());
        assertTrue(shows(f, "jLabel8", "smallStart.gif"));
    }

    @Test
    public void buttonStartsThenStopsBothServices() throws Exception {
        controlFrame f = frame();
        JButton button = get(f, "startButton");
        stopAll();
        SwingUtilities.invokeAndWait(f::checkStatus);
        click(f, "startButton");
        waitFor("both services started", 120, () -> button.isEnabled() && button.getText().equals("SHUTDOWN"));
        assertTrue(running("myblast_mysql") && running("tomcat5"));
        click(f, "startButton");
        waitFor("both services stopped", 120, () -> button.isEnabled() && button.getText().equals("RESTART"));
        assertFalse(running("myblast_mysql") || running("tomcat5"));
    }

    @Test
    public void startAndOpenAndCloseRestartTheServices() throws Exception {
        controlFrame f = frame();
        JButton button = get(f, "startButton");
        stopAll();
        SwingUtilities.invokeAndWait(f::runStart);
        waitForBrowser("http://localhost:8080/myblast_standalone");
        waitFor("both services started", 120, () -> button.isEnabled() && button.getText().equals("SHUTDOWN"));
        assertTrue(running("myblast_mysql") && running("tomcat5"));
        String pid = read(file("Tomcat5.5/logs/tomcat5.pid"));
        f.close();
        waitFor("both services restarted", 120, () -> button.isEnabled() && button.getText().equals("SHUTDOWN"));
        assertTrue(running("myblast_mysql") && running("tomcat5") && !pid.equals(read(file("Tomcat5.5/logs/tomcat5.pid"))));
    }

    @Test
    public void homeOpensThePortOfTheSettings() throws Exception {
        File cfg = file("bin/myblast.cfg");
        String saved = read(cfg);
        Files.writeString(cfg.toPath(), "mysql_port=3306\ntomcat_port=8123\n");
        try {
            click(frame(), "homeButton");
            waitForBrowser("http://localhost:8123/myblast_standalone");
        } finally {
            Files.writeString(cfg.toPath(), saved);
        }
    }

    @Test
    public void helpAndLogoButtonsOpenTheirPages() throws Exception {
        controlFrame f = frame();
        Object[][] buttons = { { f, "question", "http://lab.example/myblast/?q=help" }, { f, "logo", "http://lab.example/" },
                { new backupDialog(f, true, HOME), "logo", "http://www.lab.example/" },
                { new ImportDataDialog(f, true, HOME), "logo", "http://vendor.example/" } };
        for (Object[] b : buttons) {
            click(b[0], (String) b[1]);
            waitForBrowser((String) b[2]);
        }
    }
}
