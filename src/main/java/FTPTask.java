/*
 * Downloads the files named in the selected table rows from a fixed anonymous FTP server into a
 * local directory, on its own thread, reporting progress through the Swing components it is given.
 * run() connects and logs in once, then walks the selected rows in order, skipping files already
 * present at full size, resuming partial ones from a restart offset, and writing a status string
 * into column 4 of each row. The skip flag, read before each row, ends the loop early, and step1
 * records that at least one file is complete locally. When step1 is set and skip is not, run()
 * builds an UnzipTask, registers it with the parent dialog and starts it on a new thread.
 */
import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;
import org.apache.commons.net.io.Util;

public class FTPTask implements Runnable {

    JTable jTable1;
    JTextArea message;
    /**
     * Read before each row and before the unzip hand-off; once true, the remaining rows are not
     * processed and the unzip stage does not start.
     */
    boolean skip = false;
    JProgressBar progressbar;
    DefaultTableModel model;
    String ftpdir;
    /**
     * Stage labels: run() colours tdownload orange as the current stage and resets the others to
     * black; the last three are passed on to UnzipTask.
     */
    JLabel tdownload, tunzip, tformatdb, tdone;
    FTPDataDialog parent;

    /**
     * Leaves every component field null, so run() depends on the fields being set by the other
     * constructor.
     */
    FTPTask() {
    }

    FTPTask(FTPDataDialog parent, JTable jTable1, JTextArea message, JProgressBar progressbar, JLabel tdownload, JLabel tunzip, JLabel tformatdb, JLabel tdone, DefaultTableModel model, String ftpdir) {
        this.jTable1 = jTable1;
        this.message = message;
        this.progressbar = progressbar;
        this.model = model;
        this.ftpdir = ftpdir;
        this.tdownload = tdownload;
        this.tunzip = tunzip;
        this.tformatdb = tformatdb;
        this.tdone = tdone;
        this.parent = parent;
    }
    /**
     * Set when a row's file is complete locally, either already present or just downloaded, and
     * never reset during run().
     */
    boolean step1 = false;

    public void run() {
        String server = "ftp.ncbi.nih.gov";
        String username = "anonymous";
        String password = "anonymous@";

        FTPClient ftp = new FTPClient();

        try {
            tdownload.setForeground(new Color(255, 153, 51));
            tunzip.setForeground(Color.BLACK);
            tformatdb.setForeground(Color.BLACK);
            tdone.setForeground(Color.BLACK);

            int reply;
            String status = "";

            ftp.connect(server);
            message.append("Connected to " + server + ".\n");

            // connect() can succeed at the socket level while the server still refuses, so the
            // reply code is checked before logging in.
            reply = ftp.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftp.disconnect();
                message.append("FTP server refused connection.\n");
                return;
            }

            if (!ftp.login(username, password)) {
                ftp.logout();
                message.append("Username,password not right.\n");
                return;
            } else {
                message.append("Remote system is " + ftp.getSystemName() + "\n");
            }
            // Selected indices are view rows; convertRowIndexToModel maps each one to its model
            // row, so a sorted or filtered table still reads the right file name and size.
            int[] selected = jTable1.getSelectedRows();
            for (int i = 0; i < selected.length; i++) {
                if (skip) {
                    break;
                }
                int modelrow = jTable1.convertRowIndexToModel(selected[i]);
                status = "";
                String filename = (String) model.getValueAt(modelrow, 0);
                String size = (String) model.getValueAt(modelrow, 2);
                // Rows with an empty name or size get only an empty status. Size is a decimal
                // string; a non-numeric value makes Long.parseLong throw, and the generic handler
                // then ends the whole run.
                if (filename.length() > 0 && size.length() > 0) {
                    progressbar.setString("0%");
                    progressbar.setValue(0);
                    model.setValueAt("start!(Download)!", modelrow, 4);
                    message.append("Start to ftp " + filename + "\n");
                    // Moving the caret to the end scrolls the log to the newest line.
                    message.setCaretPosition(message.getText().length() - 1);

                    String remote = "/blast/db/FASTA/" + filename;
                    // The local path is a plain concatenation, so ftpdir must already end with a
                    // path separator.
                    String local = ftpdir + filename;
                    final long totalsize = Long.parseLong(size);

                    // A local file whose length equals the listed size counts as finished; its
                    // content is not checked.
                    if (new File(local).exists() && new File(local).length() == totalsize) {
                        status = "Skip!(Download)";
                        message.append(local + " exists already. Skip download.\n");
                        message.setCaretPosition(message.getText().length() - 1);
                        step1 = true;
                    } else {

                        // The connection may have closed since the last transfer, so it is
                        // reopened with the same reply and login checks.
                        if (!ftp.isConnected()) {
                            ftp.connect(server);
                            message.append("Reconnected to " + server + ".\n");

                            reply = ftp.getReplyCode();
                            if (!FTPReply.isPositiveCompletion(reply)) {
                                ftp.disconnect();
                                message.append("FTP server refused connection.\n");
                                return;
                            }

                            if (!ftp.login(username, password)) {
                                ftp.logout();
                                message.append("Username,password not right.\n");
                                return;
                            } else {
                                message.append("Remote system is " + ftp.getSystemName() + "\n");
                            }
                        }
                        if (ftp.isConnected()) {
                            message.append("Save to " + local + "...");
                            message.setCaretPosition(message.getText().length() - 1);

                            // Binary mode keeps the bytes unchanged, and passive mode has the
                            // client open the data connection.
                            ftp.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
                            ftp.enterLocalPassiveMode();
                            ftp.setBufferSize(ftp.getBufferSize());

                            final long offset;
                            OutputStream output;
                            // Resume case: with 400 of 1000 bytes on disk, offset is 400, the REST
                            // offset asks the server to start there, and the stream appends the
                            // remaining 600. A local file longer than the listed size falls to the
                            // else branch and is rewritten from zero.
                            if (new File(local).exists() && new File(local).length() > 0 && new File(local).length() < totalsize) {  // have downloaded partially before, continue to download
                                offset = new File(local).length();
                                ftp.setRestartOffset(offset);
                                output = new FileOutputStream(local, true); // append
                                message.append("found! Start from " + Long.toString(offset) + "...");
                                message.setCaretPosition(message.getText().length() - 1);

                            } else {
                                offset = 0;
                                ftp.setRestartOffset(offset);
                                output = new FileOutputStream(local);
                            }

                            InputStream ftpinput = new BufferedInputStream(ftp.retrieveFileStream(remote), ftp.getBufferSize());
                            // retrieveFileStream do not complete ftp session automatically, we need to issue a call to
                            // FTPClient.completePendingCommand() at the end to complete the ftp session

                            try {
                            Util.copyStream(ftpinput, output, ftp.getBufferSize(), -1,
                                    new CopyStreamAdapter() {
                                        @Override
                                        public void bytesTransferred(long totalBytesTransferred,
                                                int bytesTransferred,
                                                long streamSize) {
                                            // The long division truncates: offset 400 plus 250
                                            // transferred of 1000 gives 65. The value is capped at
                                            // 99 so that 100% appears only once every download has
                                            // finished.
                                            int value = (int) Math.ceil((offset + totalBytesTransferred) * 100 / totalsize);
                                            if (value == 100) {
                                                value = 99;
                                            }
                                            progressbar.setString(Integer.toString(value) + "%  " + Long.toString(offset + totalBytesTransferred) + " byte.");
                                            progressbar.setValue(value);
                                        }

                                    }, true);
                            } finally {
                                // Both streams are closed even if the copy throws. Closing the
                                // data stream comes before completePendingCommand, which reads the
                                // server's end-of-transfer reply.
                                ftpinput.close();
                                output.close();
                            }
                            ftp.completePendingCommand();

                            step1 = true;
                            status = "Done!(Download)";
                            message.append("Done!\n");
                            message.setCaretPosition(message.getText().length() - 1);
                        }
                    }
                }
                // Written for every row that was processed; if an exception interrupts a transfer,
                // the row keeps its start status.
                model.setValueAt(status, modelrow, 4);
            }
            // Logs out before the unzip stage, which does not use this connection.
            if (ftp.isConnected()) {
                ftp.logout();
                ftp.disconnect();
            }
            // step1 may be true only because existing files were skipped; those still go on to
            // unzip.
            if (step1 && !skip) {
                // unzip
                progressbar.setValue(100);
                progressbar.setString("100%");
                // The unzip stage reuses the same table, log, progress bar and directory. The
                // parent keeps a reference to the task through setUnzipTask.
                UnzipTask task = new UnzipTask(parent, jTable1, message, progressbar, tunzip, tformatdb, tdone, model, ftpdir);
                parent.setUnzipTask(task);
                new Thread(task).start();
            }
        } catch (FTPConnectionClosedException e) {
            message.append("Server closed connection.\n");
            message.append("Error!" + e.toString() + "\n");
            message.setCaretPosition(message.getText().length() - 1);
            return;
        } catch (IOException e) {
            message.append("Could not connect to server.\n");
            message.append("Error!" + e.toString() + "\n");
            message.setCaretPosition(message.getText().length() - 1);
            return;
        } catch (Exception e) {
            message.append("Error!" + e.toString() + "\n");
            message.setCaretPosition(message.getText().length() - 1);
            return;
        } finally {
            // Runs after the early returns and the error paths alike; a failure while logging out
            // is ignored because the run is already ending.
            if (ftp.isConnected()) {
                try {
                    ftp.logout();
                    ftp.disconnect();
                } catch (IOException f) {
                    // do nothing
                }
            }
        }
    }
}
