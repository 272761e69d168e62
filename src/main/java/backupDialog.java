/*
 * Backs up the application's data into a chosen directory: a mysqldump of one database goes to a
 * timestamped .sql file, and a zip of the blastbase directory goes to a .zip file with the same
 * base name. The constructor loads the backup directory and the myblast install directory from
 * SettingData and shows them. The "..." button picks or creates a directory. The Backup button
 * starts a Task on a SwingWorker thread, which starts and checks the MySQL service, saves a
 * changed directory back to the settings, runs the dump, then zips. Progress text reaches the
 * message area through showMessage, and done() re-arms the button.
 */
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class backupDialog extends javax.swing.JDialog {
    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;
    /**
     * Settings location handed to SettingData; each SettingData read or write in this dialog goes
     * through it.
     */
    protected String path;
    protected File file;
    /**
     * Directory loaded from the settings at construction, never updated later. The Task compares
     * against it to decide whether to save, and the chooser opens there.
     */
    protected String backupdiroriginal="";
    protected SettingData sd;
    /**
     * Last directory picked with "..." or read by the Task from the text field; both write it, so
     * it holds whichever ran last.
     */
    protected String newdir="";
    /**
     * Fourteen digits, year through seconds, with no separators. Two backups started in the same
     * second get the same file names.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /** Creates new form backupDialog */
    public backupDialog(java.awt.Frame parent, boolean modal,String path) {
        super(parent, modal);
        this.path=path;
        getContentPane().setBackground(Color.WHITE);
        // Must come before the setText calls below, because backupdir and myblast stay null until
        // initComponents creates them.
        initComponents();
        // Reads the settings once here; the same sd object is later written back by the Task and
        // dropped by doClose.
        sd=new SettingData(path);
        backupdiroriginal=sd.getBackup();
        backupdir.setText(backupdiroriginal);
        myblast.setText(sd.getMyblast());
    }

    public int getReturnStatus() {
        return returnStatus;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        backupdirChooser = new javax.swing.JFileChooser();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        backupdir = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        message = new javax.swing.JTextArea();
        jLabel7 = new javax.swing.JLabel();
        myblast = new javax.swing.JTextField();
        button1 = new java.awt.Button();
        exitButton = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        jprogressbar = new javax.swing.JProgressBar();
        logo = new javax.swing.JButton();

        backupdirChooser.setCurrentDirectory(new File("C:\\"));
        backupdirChooser.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);

        setTitle("Data Backup");
        setMinimumSize(new java.awt.Dimension(494, 290));
        setResizable(false);
        // Closing the window by its frame counts as Cancel, so getReturnStatus gives RET_CANCEL.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        okButton.setFont(new java.awt.Font("Tahoma", 1, 12));
        okButton.setForeground(new java.awt.Color(0, 51, 255));
        okButton.setText("Backup");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setFont(new java.awt.Font("Tahoma", 1, 12));
        cancelButton.setForeground(new java.awt.Color(0, 51, 255));
        cancelButton.setText("Cancel");
        cancelButton.setMaximumSize(new java.awt.Dimension(79, 25));
        cancelButton.setMinimumSize(new java.awt.Dimension(79, 25));
        cancelButton.setPreferredSize(new java.awt.Dimension(79, 25));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jLabel1.setFont(new java.awt.Font("Arial", 0, 12));
        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/myblast_logo.gif")));

        jLabel3.setFont(new java.awt.Font("Georgia", 1, 12));
        jLabel3.setText("1.Myblast data backup file directory:");

        backupdir.setFont(new java.awt.Font("Arial", 0, 10));
        backupdir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backupdirActionPerformed(evt);
            }
        });

        jScrollPane1.setAutoscrolls(true);

        message.setColumns(20);
        message.setFont(new java.awt.Font("Arial", 0, 10));
        message.setRows(3);
        message.setAlignmentX(0.0F);
        message.setAlignmentY(0.0F);
        jScrollPane1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Message", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", 1, 10)));
        jScrollPane1.setViewportView(message);

        jLabel7.setFont(new java.awt.Font("Georgia", 1, 12));
        jLabel7.setText("MyBlast: ");

        myblast.setBackground(new java.awt.Color(204, 204, 204));
        myblast.setFont(new java.awt.Font("Arial", 0, 10));
        myblast.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                myblastActionPerformed(evt);
            }
        });

        button1.setLabel("...");
        button1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                button1ActionPerformed(evt);
            }
        });

        exitButton.setFont(new java.awt.Font("Tahoma", 1, 12));
        exitButton.setForeground(new java.awt.Color(0, 51, 255));
        exitButton.setText("Exit");
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitButtonActionPerformed(evt);
            }
        });

        jLabel2.setFont(new java.awt.Font("Arial Narrow", 0, 10));
        jLabel2.setText("2.Click Backup button ,two data files will show on selected directory.");

        jprogressbar.setValue(0);
        jprogressbar.setFont(new java.awt.Font("Arial", 0, 12));
        jprogressbar.setAlignmentX(0.0F);
        jprogressbar.setAlignmentY(0.0F);

        logo.setBackground(new java.awt.Color(255, 255, 255));
        logo.setFont(new java.awt.Font("Arial", 0, 10));
        logo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/lsbnb_logo_powered_by.gif")));
        logo.setAlignmentY(0.0F);
        logo.setBorder(null);
        logo.setBorderPainted(false);
        logo.setFocusPainted(false);
        logo.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/lsbnb_logo_powered_by.gif")));
        logo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logoActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel3)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(backupdir, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE)
                        .addComponent(button1, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jLabel2)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(60, 60, 60)
                        .addComponent(myblast, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jLabel7)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(okButton)
                        .addGap(11, 11, 11)
                        .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(11, 11, 11)
                        .addComponent(exitButton))))
            .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 492, GroupLayout.PREFERRED_SIZE)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(logo, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 494, Short.MAX_VALUE)
                .addComponent(jprogressbar, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 492, GroupLayout.PREFERRED_SIZE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addGap(6, 6, 6)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(backupdir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(button1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                        .addGap(10, 10, 10)
                        .addComponent(jLabel2)
                        .addGap(17, 17, 17)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(myblast, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel7))
                        .addGap(11, 11, 11)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(okButton)
                            .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(exitButton))))
                .addGap(1, 1, 1)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(jprogressbar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(logo, GroupLayout.PREFERRED_SIZE, 82, Short.MAX_VALUE))
        );
        pack();
    }

    private void closeDialog(java.awt.event.WindowEvent evt) {
        doClose(RET_CANCEL);
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Disabling the button keeps a second Task from running at the same time; only Task.done()
        // enables it again.
        okButton.setEnabled(false);
        // Indeterminate mode because the Task never reports a percentage; the bar only shows that
        // work is under way.
        jprogressbar.setIndeterminate(true);
        jprogressbar.setVisible(true);
        Task task = new Task();
        task.execute();
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        doClose(RET_CANCEL);
    }

    private void backupdirActionPerformed(java.awt.event.ActionEvent evt) {
        
    }

    private void myblastActionPerformed(java.awt.event.ActionEvent evt) {
        
    }

    private void button1ActionPerformed(java.awt.event.ActionEvent evt) {
        // Opens at the directory loaded from the settings, not at one picked earlier in this
        // dialog.
        JFileChooser fc=new JFileChooser(new File(backupdiroriginal));
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.showSaveDialog(this);

        File selFile = fc.getSelectedFile();
        // A null selection leaves the field and newdir unchanged.
        if(selFile!=null){
            newdir=selFile.getAbsolutePath();
            if(new File(newdir).exists()){
                backupdir.setText(newdir);
            }else{
                message.append("Directory "+newdir+" not exist! Create one.\n");
                // Moving the caret to the end scrolls the area to the newest line; the append
                // above ensures the text is not empty here.
                message.setCaretPosition(message.getText().length()-1);
                // mkdir makes only the last path level, so a choice whose parent is missing is
                // still shown in the field but not created. The Task tries mkdir again before
                // backing up.
                selFile.mkdir();
                backupdir.setText(newdir);
            }
        }
    }

    private void exitButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Exit reports RET_OK, while Cancel and closing the window report RET_CANCEL; callers can
        // tell them apart only by this value.
        doClose(RET_OK);
    }

    private void logoActionPerformed(java.awt.event.ActionEvent evt) {
        // Opens a web page in the default browser. Any failure, including a desktop without browse
        // support, is appended to the message area instead of being thrown.
        try {
            Desktop.getDesktop().browse(new URI("http://www.lab.example/"));
        } catch (Exception e) {
            message.append("Error!" + e.toString());
        }
    }

    private void doClose(int retStatus) {
        returnStatus = retStatus;
        // Dropping sd means no settings access may follow a close. A Task still running would then
        // hit a null sd if it reaches the settings or path steps.
        file = null;
        sd=null;
        setVisible(false);
        dispose();
    }
//for zip files
    public void zipBlastbase(File srcFile, File targetZip) {
        // An empty dir string tells recurseFiles that srcFile is the top level. Exceptions are
        // shown rather than thrown, so the Task goes on to report the size of whatever zip file
        // exists.
        try {
            ZipOutputStream zos = new ZipOutputStream(
                    new FileOutputStream(targetZip));
            String dir = "";
            recurseFiles(srcFile, zos,dir);
            // Closing the stream writes the zip's central directory; without it the archive cannot
            // be read.
            zos.close();
        }catch (Exception e){
            showMessage("Error!"+e.toString()+"\n");
        }
    }
    
    /**
     * Copy buffer, last read count and top-level folder prefix, kept as fields and shared by every
     * level of the recursion.
     */
    protected byte[] buf;
    protected int len;
    protected String root;

    private void recurseFiles(File file,
            ZipOutputStream zos,
            String dir) {
        // Entry names drop the top folder. For blastbase holding b.txt and sub/a.txt, the first
        // call sets root and dir to "blastbase" plus a separator. b.txt strips dir up to its first
        // separator, leaving an empty prefix and the entry "b.txt". The file in sub strips
        // "blastbase/sub/" down to "sub/", giving "sub/a.txt".
        try {
            // If this is a directory, walk each file/dir in that directory
            if (file.isDirectory()) {
                if (dir.length()==0)
                    root=file.getName()+ File.separator;
                dir=dir+file.getName()+File.separator;
                // list() gives null on an I/O error or a non-directory, and then nothing is added
                // for this folder.
                String fileNames[] = file.list();
                if (fileNames!=null) {
                    for (int i = 0; i < fileNames.length; i++) {
                        // Any entry named blastbin, in any letter case and at any depth, is left
                        // out together with everything under it.
                        if (!(fileNames[i].toLowerCase().compareTo("blastbin")==0))//not include blastbin dir
                            recurseFiles(new File(file, fileNames[i]), zos ,dir);
                    }
                    // An empty subfolder still gets an entry such as "sub/" so it reappears on
                    // extraction. An empty top folder matches root and adds nothing, leaving the
                    // zip with no entries.
                    if (fileNames.length==0) {
                          if ((dir.length()>0) && (dir.compareTo(root)!=0)) {
                              ZipEntry anEntry =
                                new ZipEntry(dir.substring(dir.indexOf(File.separator)+1).replace(File.separatorChar, '/'));
                              zos.putNextEntry(anEntry);
                          }
                    }
                }
            }else{
        // otherwise, write the file out to the zip file
                buf = new byte[2048];
                // Removes the top folder from the prefix, as in the trace above; this local change
                // does not affect the caller's dir.
                dir=dir.substring(dir.indexOf(File.separator)+1);
                ZipEntry zipEntry = new ZipEntry((dir + file.getName()).replace(File.separatorChar, '/'));
                FileInputStream fin =
                    new FileInputStream(file);
                BufferedInputStream in =
                    new BufferedInputStream(fin);

                try {
                    zos.putNextEntry(zipEntry);
                    // read returns -1 only at end of file, so the loop copies chunks of up to 2048
                    // bytes until then.
                    while ((len = in.read(buf)) >= 0) {
                        zos.write(buf, 0, len);
                    }
                } finally {
                    // The input file is closed even when a write fails; closeEntry below then runs
                    // only on success.
                    in.close();
                }
                zos.closeEntry();
            }
        }catch (Exception e){
            showMessage("Error!" + e.toString() + "\n");
        }
    }
    /**
     * Service name used by both the start command and the status query in openMysql.
     */
    protected static String mysqlservicename="myblast_mysql";
    /**
     * open mysql service
     */
    protected boolean openMysql() {
        // Runs "net start" and waits for it without checking its result, so a service that is
        // already running is also accepted. It then asks "sc query" for the status and returns
        // true only when the state value reads as running. Any exception gives false and a
        // message.
        boolean opened = false;
        try {
            Process p2 = Runtime.getRuntime().exec("net start "+mysqlservicename);
            p2.waitFor();
            p2 = Runtime.getRuntime().exec("sc query "+mysqlservicename);
            InputStreamReader sr = new InputStreamReader(p2.getInputStream());
            BufferedReader br = new BufferedReader(sr);
            String line = null;
            String[] status = new String[0];
            // Stops at the first line containing "state" in any case; if no such line appears,
            // status stays empty and the method returns false.
            while ((line = br.readLine()) != null && status.length == 0) {
                line = line.trim();
                if (line.toLowerCase().indexOf("state") >= 0) {
                    status = line.split(":");
                }
            }
            // Takes the part after the last colon. "STATE : 4  RUNNING" splits into "STATE " and "
            // 4  RUNNING", which trims to text starting with "4", so the result is true.
            if (status.length > 0 && status[status.length - 1].trim().startsWith("4")) {
                opened = true;
            }
            br.close();
            sr.close();
            // Waits for the query process after its output has been read, so the method returns
            // only once sc has finished.
            p2.waitFor();
        }catch(Exception e){
            showMessage("Error!"+e.toString());
        }
        return opened;
    }
    /**
     * shows a message of the backup task: the task's thread hands it to the event thread, as Swing asks
     */
    private void showMessage(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                message.append(text);
                // Keeps the newest line in view by moving the caret to the end of the text.
                message.setCaretPosition(message.getText().length() - 1);
            }
        });
    }
    /**
     * Runs the whole backup off the event thread. The order is: check the service, ensure the
     * directory exists, save a changed directory, dump to .sql, then zip to .zip. Any exception
     * stops the later steps and is shown as a message.
     */
    class Task extends SwingWorker<Void, Void> {
        /*
         * Main task. Executed in background thread.
         */
        @Override
        public Void doInBackground() {
             try {
                 // Nothing is created or written when the service check fails; the user only sees
                 // the error line.
                 if (openMysql()){//mysql openned
                        showMessage("Mysql server is open.\n");
                        // The field is read when the Task runs, so edits typed after "..." are
                        // used too.
                        newdir=backupdir.getText().trim();
                        File dir=new File(newdir);
                        if(!dir.exists()){
                            showMessage("Backup directory "+newdir+" not exist! Create one.\n");
                            dir.mkdir();
                        }
                        // Saves only when the directory differs from the one loaded at
                        // construction. Because backupdiroriginal is not updated, each later run
                        // with the same new directory saves again.
                        if (backupdiroriginal.compareTo(newdir)!=0){//if new dir, write to setting file
                            sd.setBackup(newdir);
                            sd.writeFile();
                        }
                        showMessage("Start to backup mysql data.\n");
                        // Passing an array rather than one string keeps each element as a single
                        // argument, so an install path with spaces still names one program. The
                        // dump covers database myblast_standalone as user root without a password,
                        // in utf8, with comment lines left out.
                        String mysqlcmd[] = new String[6];
                        mysqlcmd[0]=sd.getMyblast() + File.separator+"mysql"+File.separator+"bin"+File.separator+"mysqldump";
                        mysqlcmd[1] = "-u";
                        mysqlcmd[2] = "root";
                        mysqlcmd[3]="--default-character-set=utf8";
                        mysqlcmd[4]="--skip-comments";
                        mysqlcmd[5] = "myblast_standalone";
                        String line = null;
                        // The directory plus "myblast", the 14-digit stamp and ".sql"; the zip
                        // name below is built from this one.
                        String backupfilename=dir.getAbsolutePath()+File.separator+"myblast"+dateFormat.format(new Date()) + ".sql";
                        Process p = Runtime.getRuntime().exec(mysqlcmd);
                        // The dump is read as UTF-8 to match --default-character-set and rewritten
                        // line by line with "\n" endings, so the file uses Unix line breaks.
                        BufferedWriter bw=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(backupfilename), "UTF-8"));
                        InputStream in = p.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                        line=null;
                        try{
                        while ((line = reader.readLine()) != null) {
                            bw.write(line + "\n");
                        }
                        bw.flush();
                        }finally{
                        // Closing in the finally block releases the file and the pipe even when a
                        // read or write fails midway.
                        reader.close();
                        in.close();
                        bw.close();
                        }
                        // Waiting only after stdout has been read to its end lets mysqldump finish
                        // writing. A non-zero exit code throws, which skips the zip step and
                        // leaves the partial .sql file in place.
                        int exitcode=p.waitFor();
                        p.destroy();
                        if(exitcode!=0){
                            throw new IOException("mysqldump failed with exit code "+exitcode+": "+backupfilename+" is incomplete");
                        }
                        showMessage("Save to :"+backupfilename+" Size:"+Long.toString(new File(backupfilename).length())+" bytes\n");
                        showMessage("Start to backup blastabase directory.\n");
                        // Cuts the three letters "sql" and appends "zip", so myblast plus the
                        // stamp and ".sql" becomes the same name with ".zip".
                        backupfilename=backupfilename.substring(0,backupfilename.length()-3)+"zip";
                        // The blastbase folder under the myblast install directory read from the
                        // settings.
                        zipBlastbase(new File(sd.getMyblast()+File.separator+"blastbase"),new File(backupfilename));
                        // File.length gives 0 for a missing file, so a zip that was never created
                        // shows a size of 0 bytes.
                        showMessage("Save to :"+backupfilename+" Size:"+Long.toString(new File(backupfilename).length())+" bytes\n");
                 }else{//mysql not open.
                        showMessage("Error! Mysql server is close. Please make sure MysqlServer is open.\n");
                 }
             }catch(Exception e){
                 showMessage("Error!" + e.toString());
             }
             return null;
        }

        /*
         * Executed in event dispatching thread
         */
        @Override
        public void done() {
            // SwingWorker calls this on the event thread after doInBackground returns, whether the
            // backup succeeded or not. That makes it the one place that restores the Backup button
            // and stops the busy bar.
            Toolkit.getDefaultToolkit().beep();
            okButton.setEnabled(true);
            // The bar is reset and switched out of indeterminate mode but stays visible.
            jprogressbar.setValue(jprogressbar.getMinimum());
            jprogressbar.setIndeterminate(false);
        }
    }
    /**
     * Components created in initComponents; they are null until the constructor has called it.
     */
    private javax.swing.JTextField backupdir;
    private javax.swing.JFileChooser backupdirChooser;
    private java.awt.Button button1;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton exitButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JProgressBar jprogressbar;
    private javax.swing.JButton logo;
    private javax.swing.JTextArea message;
    private javax.swing.JTextField myblast;
    private javax.swing.JButton okButton;

    /**
     * Stays RET_CANCEL until doClose records Exit, Cancel or a window close.
     */
    private int returnStatus = RET_CANCEL;
}
