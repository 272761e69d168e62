import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SettingDataTest {

    static SettingData load(String cfg) throws Exception {
        File home = Files.createTempDirectory("install").toFile();
        new File(home, "bin").mkdir();
        Files.writeString(new File(home, "bin/myblast.cfg").toPath(), cfg);
        return new SettingData(home.getPath());
    }

    @Test
    public void readsTheValuesOfMyblastCfg() throws Exception {
        SettingData sd = load("myblast=/opt/myblast\nmysql_port = 3307\ntomcat_port=8081\nbackup=/var/backup\n");
        assertEquals("/opt/myblast", sd.getMyblast());
        assertEquals("3307", sd.getMysql());
        assertEquals("8081", sd.getTomcat());
        assertEquals("/var/backup", sd.getBackup());
    }

    @Test
    public void fallsBackToDefaultsForMissingOrEmptyLines() throws Exception {
        SettingData sd = load("myblast=\ntomcat_port=\n");
        assertEquals(sd.file.getParentFile().getParent(), sd.getMyblast());
        assertEquals("3306", sd.getMysql());
        assertEquals("8080", sd.getTomcat());
        assertEquals("c:\\", sd.getBackup());
    }
}
