/*
 * A modal Swing dialog that lists compressed sequence files from a remote FTP directory listing,
 * or from `.gz` files already in a local folder when that listing fails. The user picks rows, a
 * save directory and comma-separated database names, and the dialog then drives a three-stage
 * pipeline: download, unzip, upload. GoTask fills the table when the dialog opens. The Start
 * button checks the inputs and hands the table, model, widgets and ftpdir to an FTPTask or
 * UnzipTask thread. UploadTask posts each unpacked file to a local web service and polls it for a
 * database id. Column 4 of the shared model holds per-row status, and doClose raises every task's
 * skip flag.
 */
import java.awt.Color;
import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.Hashtable;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class FTPDataDialog extends javax.swing.JDialog {
    /**
     * Values stored in returnStatus by doClose; only RET_OK also hides and disposes the dialog.
     */
    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;
    protected SettingData sd;
    /**
     * Program install path passed to the constructor; UploadTask looks for bin/myblast.cfg beneath
     * it to find the web server port.
     */
    public String path;
    /**
     * Working directory where selected files are saved, unpacked and uploaded from, and the
     * fallback used when the typed directory is unusable. Start appends File.separator before
     * storing a typed path here, because later code joins it directly with file names, as in
     * ftpdir+filename.
     */
    protected String ftpdir="c:\\tmp\\";
    /**
     * Directory URL whose plain-text listing GoTask reads and parses into table rows; also shown
     * in the ftpsite label.
     */
    protected String ftpsitename="ftp://ftp.ncbi.nih.gov/blast/db/FASTA/";
    protected static String mysqlservicename="myblast_mysql";
    /**
     * Model behind jTable1 with columns Name, Type, Size (exact bytes as a string), ~Size and
     * process. Tasks and setValue write status text into column 4.
     */
    private DefaultTableModel model;
    /**
     * Static map from an archive's base name (file name without ".gz") to "P" or "N". Because it
     * is static, every dialog instance shares and refills the same table.
     */
    public static Hashtable seqtypes=new Hashtable();
    protected controlFrame cf;
    /**
     * Listing worker started from initComponents; its islocal flag tells Start whether files come
     * from the local folder instead of the FTP site.
     */
    GoTask gotask;
    /**
     * One database name per selected row, in selection order, split from the dbname field on
     * commas; both Start and UploadTask reassign it.
     */
    String[] inputname;
    FTPTask ftptask;
    UnzipTask unziptask;
    UploadTask uploadtask;
    
    
    /** Creates new form FTPDataDialog 
     *  @param parent         Parent frame.
     *  @param modal          Boolean.
     *  @param path           String. Program path
     */
    public FTPDataDialog(controlFrame parent,boolean modal,String path) {
        // Runs before initComponents so the dialog is owned by the parent frame; initComponents
        // must come before dest.setText because it creates the text field.
        super(parent, modal);
        this.path=path;
        getContentPane().setBackground(Color.WHITE);
        initComponents();
        // Settings object built from the same program path.
        sd=new SettingData(path);
        dest.setText(ftpdir);
        // Refills the shared type map; GoTask and UploadTask look up each file's base name in it
        // to pick the sequence type.
        runSeqtype();
        // cf is read only by UploadTask.checkServer, which calls startAll on it when the web
        // server cannot be reached.
        this.cf=parent;
    }
    
   /**
    * Clears the static map first so repeated dialogs do not mix old entries, then maps each known
    * base name to a one-letter code. For example, "nr.gz" has ".gz" stripped to "nr", which maps
    * to "P", and "nt" maps to "N".
    */
   public void runSeqtype(){
       //protien
       String protien="P";
       // The same two codes are sent as the seq_type form field by UploadTask and turned into
       // display labels by GoTask.typefullname.
       String nucleotide="N";
        seqtypes.clear();
        seqtypes.put("alu.a",protien);
        seqtypes.put("alu.n",nucleotide);
        seqtypes.put("drosoph.aa",protien);
        seqtypes.put("drosoph.nt",nucleotide);
        seqtypes.put("ecoli.aa",protien);
        seqtypes.put("ecoli.nt",nucleotide);
        seqtypes.put("env_nr",protien);
        seqtypes.put("env_nt",nucleotide);
        seqtypes.put("est_human",nucleotide);
        seqtypes.put("est_mouse",nucleotide);
        seqtypes.put("est_others",nucleotide);
        seqtypes.put("gss",nucleotide);
        seqtypes.put("htgs",nucleotide);
        seqtypes.put("human_genomic",nucleotide);
        seqtypes.put("igSeqNt",nucleotide);
        seqtypes.put("igSeqProt",protien);
        seqtypes.put("mito.aa",protien);
        seqtypes.put("mito.nt",nucleotide);
        seqtypes.put("month.aa",protien);
        seqtypes.put("month.est_human",nucleotide);
        seqtypes.put("month.est_mouse",nucleotide);
        seqtypes.put("month.est_others",nucleotide);
        seqtypes.put("month.gss",nucleotide);
        seqtypes.put("month.htgs",nucleotide);
        seqtypes.put("month.nt",nucleotide);
        seqtypes.put("nr",protien);
        seqtypes.put("nt",nucleotide);
        seqtypes.put("other_genomic",nucleotide);
        seqtypes.put("pataa",protien);
        seqtypes.put("patnt",nucleotide);
        seqtypes.put("pdbaa",protien);
        seqtypes.put("pdbnt",nucleotide);
        seqtypes.put("sts",nucleotide);
        seqtypes.put("swissprot",protien);
        seqtypes.put("vector",nucleotide);
        seqtypes.put("wgs",nucleotide);
        seqtypes.put("yeast.aa",protien);
        seqtypes.put("yeast.nt",nucleotide);
     
   }
    
    /** @return the return status of this dialog - one of RET_OK or RET_CANCEL
     */
    public int getReturnStatus() {
        return returnStatus;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        // Builds every widget, the table model and the GroupLayout, and as a side effect starts
        // GoTask, so the file listing begins while the dialog is still being set up.
        myblastlogo = new javax.swing.JLabel();
        buttondest = new java.awt.Button();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        dest = new javax.swing.JTextField();
        progressbar = new javax.swing.JProgressBar();
        jScrollPane1 = new javax.swing.JScrollPane();
        message = new javax.swing.JTextArea();
        logo = new javax.swing.JButton();
        tdownload = new javax.swing.JLabel();
        tunzip = new javax.swing.JLabel();
        tformatdb = new javax.swing.JLabel();
        datapane = new javax.swing.JScrollPane();
        // The scroll pane first shows the logo label; it is swapped for jTable1 only after a
        // listing produces rows.
        datapane.setViewportView(myblastlogo);
        jTable1 = new javax.swing.JTable();
        jLabel11 = new javax.swing.JLabel();
        dbname = new javax.swing.JTextField();
        jLabel12 = new javax.swing.JLabel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        exitButton = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        ftpsite = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        tfiletotal = new javax.swing.JLabel();
        jLabel14 = new javax.swing.JLabel();
        m2 = new javax.swing.JLabel();
        m3 = new javax.swing.JLabel();
        m1 = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        tdone = new javax.swing.JLabel();

        myblastlogo.setFont(new java.awt.Font("Arial", 0, 12));
        myblastlogo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/myblast_logo.gif")));

        setTitle("FTP Data");
        setResizable(false);
        // The window close button goes through doClose with RET_CANCEL, which only raises the
        // tasks' skip flags. Hiding the window then comes from the dialog's default hide-on-close
        // behaviour, not from doClose.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        buttondest.setLabel("...");
        buttondest.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttondestActionPerformed(evt);
            }
        });

        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 10));
        jLabel2.setText("FTP site:");

        jLabel3.setFont(new java.awt.Font("Georgia", 1, 12));
        jLabel3.setText("Save to: ");

        dest.setFont(new java.awt.Font("Arial", 0, 10));
        // Pressing Enter in the path field only resets marker 2; the path itself is re-checked on
        // the next Start.
        dest.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                destActionPerformed(evt);
            }
        });

        progressbar.setFont(new java.awt.Font("Arial", 0, 10));
        progressbar.setAlignmentX(0.0F);
        progressbar.setAlignmentY(0.0F);

        message.setColumns(20);
        message.setFont(new java.awt.Font("Arial", 0, 10));
        message.setRows(2);
        message.setAlignmentX(0.0F);
        message.setAlignmentY(0.0F);
        jScrollPane1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Message", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", 0, 10)));
        jScrollPane1.setViewportView(message);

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

        tdownload.setText("Download");

        tunzip.setText("Unzip");

        tformatdb.setText("UploadDB");

        datapane.setAutoscrolls(true);
        // The pane is disabled so clicks on the logo placeholder do nothing; the table inside
        // still takes selections.
        datapane.setEnabled(false);
        datapane.setMaximumSize(new java.awt.Dimension(250, 128));

        // A newly created model has no rows, so the else branch below defines the columns and
        // starts the listing.
        model=new DefaultTableModel();
        jTable1.setFont(new java.awt.Font("Arial", 0, 11));
        jTable1.setModel(model);
        jTable1.setAlignmentX(0.0F);
        jTable1.setAlignmentY(0.0F);
        jTable1.setRowSelectionAllowed(true);
        jTable1.setGridColor(new java.awt.Color(245, 245, 245));
        jTable1.getTableHeader().setBackground(new java.awt.Color(0, 80, 158));
        jTable1.getTableHeader().setForeground(new java.awt.Color(255, 255, 255));
        jTable1.getTableHeader().setFont(new java.awt.Font("Georgia", 1, 10));
        jTable1.setIntercellSpacing(new java.awt.Dimension(0, 0));
        jTable1.getTableHeader().setReorderingAllowed(false);
        // This listener rebuilds the file count and the dbname field every time the selection
        // settles.
        jTable1.getSelectionModel().addListSelectionListener(new myselectionListener(jTable1));

        if (model.getRowCount()>0)
            datapane.setViewportView(jTable1);
        else{
            //select >1 row
            jTable1.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            // Column order matters: code elsewhere reads model columns 0 (name), 2 (bytes) and
            // writes column 4 (status) by fixed index.
            model.addColumn("Name");
            model.addColumn("Type");
            model.addColumn("Size");
            model.addColumn("~Size");
            model.addColumn("process");
            // Hides the exact byte column from view only. The model keeps all five columns, so
            // after this line view column indexes no longer equal model indexes, and Start still
            // sums model column 2.
            jTable1.removeColumn(jTable1.getColumnModel().getColumn(2));
             //load the file list from ftpsite
            gotask=new GoTask();
            gotask.execute();
        }

        jLabel11.setFont(new java.awt.Font("Georgia", 1, 12));
        jLabel11.setText("Select ");

        jLabel12.setFont(new java.awt.Font("Georgia", 1, 12));
        jLabel12.setText("Set FormatDB dbname:");

        okButton.setFont(new java.awt.Font("Tahoma", 1, 12));
        okButton.setForeground(new java.awt.Color(0, 51, 255));
        okButton.setText("Start");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setFont(new java.awt.Font("Tahoma", 1, 12));
        cancelButton.setForeground(new java.awt.Color(0, 51, 255));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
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

        jLabel1.setText("-->");

        jLabel8.setText("-->");

        // Shows the same URL that GoTask reads.
        ftpsite.setText(ftpsitename);
        ftpsite.setFont(new java.awt.Font("Tahoma", 1, 10));

        jLabel4.setFont(new java.awt.Font("Tahoma", 1, 10));
        jLabel4.setText("(n1,n2...)");

        tfiletotal.setFont(new java.awt.Font("Georgia", 1, 12));

        jLabel14.setFont(new java.awt.Font("Georgia", 1, 12));
        jLabel14.setText("files.");

        m2.setFont(new java.awt.Font("Times New Roman", 1, 12));
        m2.setText("2.");

        m3.setFont(new java.awt.Font("Times New Roman", 1, 12));
        m3.setText("3.");

        m1.setFont(new java.awt.Font("Times New Roman", 1, 12));
        m1.setText("1.");

        jLabel9.setText("-->");

        tdone.setText("Done");

        // Lays out the table pane (246 pixels wide) on the left and the numbered steps 1–3 with
        // their markers, stage labels and buttons on the right. The progress bar, message area and
        // logo button span the full width below both.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(datapane, GroupLayout.PREFERRED_SIZE, 246, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(dbname, GroupLayout.DEFAULT_SIZE, 226, Short.MAX_VALUE)
                            .addContainerGap())
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jLabel2)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(ftpsite, GroupLayout.DEFAULT_SIZE, 186, Short.MAX_VALUE))
                                .addGroup(layout.createSequentialGroup()
                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(m1)
                                        .addComponent(m3)
                                        .addComponent(m2))
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                            .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                            .addComponent(dest, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                            .addComponent(buttondest, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(layout.createSequentialGroup()
                                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(layout.createSequentialGroup()
                                                    .addComponent(jLabel12)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                    .addComponent(jLabel4))
                                                .addGroup(layout.createSequentialGroup()
                                                    .addComponent(jLabel11)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                    .addComponent(tfiletotal)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                    .addComponent(jLabel14)))
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 15, Short.MAX_VALUE)))))
                            .addGap(0, 0, 0))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(exitButton, GroupLayout.DEFAULT_SIZE, 74, Short.MAX_VALUE)
                            .addContainerGap()))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(tdownload)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel1)
                        .addGap(3, 3, 3)
                        .addComponent(tunzip)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel8)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(tformatdb)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel9)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(tdone)
                        .addContainerGap())))
            .addComponent(progressbar, GroupLayout.DEFAULT_SIZE, 488, Short.MAX_VALUE)
            .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 488, Short.MAX_VALUE)
            .addComponent(logo, GroupLayout.DEFAULT_SIZE, 488, Short.MAX_VALUE)
        );
        // Vertical layout: the step rows stack beside the 160-pixel table pane, followed by the
        // 62-pixel message area, the progress bar and the 75-pixel logo.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(19, 19, 19)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE, false)
                            .addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel14, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                            .addComponent(tfiletotal)
                            .addComponent(m1, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                        .addGap(127, 127, 127))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel2)
                            .addComponent(ftpsite, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(29, 29, 29)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(m2, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, 15, Short.MAX_VALUE)
                                    .addComponent(dest, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)))
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(buttondest, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel12)
                                .addComponent(m3))
                            .addComponent(jLabel4))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(dbname, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(tdownload)
                            .addComponent(tunzip)
                            .addComponent(jLabel1)
                            .addComponent(jLabel8)
                            .addComponent(tformatdb, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jLabel9)
                            .addComponent(tdone, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                .addComponent(exitButton, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE))
                            .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))
                    .addComponent(datapane, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(progressbar, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(logo, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
        );
        jLabel2.getAccessibleContext().setAccessibleName("1. NCBI FTP site ");
        // Sizes the dialog to the layout's preferred sizes; with setResizable(false) this size is
        // final.
        pack();
    }//GEN-END:initComponents
    
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        // Cancel status: tasks are told to stop, but the dialog is not disposed here.
        doClose(RET_CANCEL);
    }//GEN-LAST:event_closeDialog
    
    /**
     * A hand-edited directory invalidates the earlier check, so marker 2 returns to its plain "2."
     * text.
     */
    private void destActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_destActionPerformed
        //reset icon and text
       m2.setIcon(null);
       m2.setText("2.");
    }//GEN-LAST:event_destActionPerformed
    
    private void logoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_logoActionPerformed
        // Opens the system browser at a fixed home page; any failure, for example a desktop
        // without browse support, is appended to the message area.
        try{
            Desktop.getDesktop().browse(new URI("http://lab.example/"));
        }catch(Exception e){
            message.append("Error!"+e.toString());
            // Moving the caret to length−1 scrolls the area to its end. The append just above
            // guarantees at least one character, so the index is never negative; the same pattern
            // follows every append in this file.
            message.setCaretPosition(message.getText().length() - 1);
        }
    }//GEN-LAST:event_logoActionPerformed
    
    /**
     * Lets the user pick a directory, starting at the current ftpdir. Marker 2 is cleared first
     * because the destination may change.
     */
    private void buttondestActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttondestActionPerformed
        //reset icon and text
       m2.setIcon(null);
       m2.setText("2.");
        //windows select path dialog
        JFileChooser fc;
        //select from a give path
        fc = new JFileChooser(new File(ftpdir));
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // The dialog's return value is ignored; a cancelled chooser leaves getSelectedFile null,
        // so nothing below runs.
        fc.showOpenDialog(this);
        File selFile = fc.getSelectedFile();
        if (selFile!=null && selFile.exists()) {
            // getAbsolutePath has no trailing separator; Start appends one before storing the path
            // in ftpdir again.
            dest.setText(selFile.getAbsolutePath());
            if(new File(dest.getText()).exists()){
                // ftpdir takes the chosen path at once, so the next chooser opens there.
                ftpdir=dest.getText();
             }else{
                 dest.setText("");
                 message.append("Error! "+dest.getText()+" not exist!");
                 message.setCaretPosition(message.getText().length() - 1);
             }
        }
    }//GEN-LAST:event_buttondestActionPerformed
    
    /**
     * Stores an unzip task so doClose can raise its skip flag when the dialog closes.
     */
    public void setUnzipTask( UnzipTask unziptask) {
        this.unziptask = unziptask;
    }
    
     //update status
    public void setValue(String status,int modelrow){
      // Writes a status string into the model's process column. modelrow must already be a model
      // index, which callers get with convertRowIndexToModel.
      model.setValueAt(status,modelrow,4);
    }
    
    /**
     * Creates a new UploadTask on each call because a SwingWorker can execute only once. The field
     * is replaced so doClose stops the newest upload.
     */
    public void startUpload(){
      //run after FTP done
      uploadtask=new UploadTask();
      uploadtask.execute();
    }
    
    /**
     * Start handler. It checks in order the selection (marker 1), the directory (marker 2), free
     * space, and the database names (marker 3). A stage thread starts only when all of them pass;
     * each marker gets an ok, info or error icon along the way.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        //Select files ->correct input dest ->input file names ->start FTP
        int total=0;
        try{
          //Check selected files
          int[] selected=jTable1.getSelectedRows();
          //set total files needed transmit
          total=selected.length;
          // With nothing selected, the button serves a second purpose. If the FTP listing failed,
          // it scans the typed local folder for known .gz files so the user can select them and
          // press Start again.
          if (selected.length==0 ){
            if (gotask.getStatus()){
                dest.setEnabled(false);
                buttondest.setEnabled(false);
                gotask.runlocal();
                // This repeats the outer empty-selection test on the same array, so dest and the
                // chooser button are re-enabled right after the scan.
                if (selected.length==0){
                 dest.setEnabled(true);
                 buttondest.setEnabled(true);
                }
            }
            message.append("\nPlease select files listed at left side,then push start button.\n");
            message.setCaretPosition(message.getText().length() - 1);
            progressbar.setValue(0);
            //set error icon
            m1.setIcon(new ImageIcon(getClass().getResource("/Close-icon.png")));
          }else{
            //set ok icon
            m1.setIcon(new ImageIcon(getClass().getResource("/Ok-icon.png")));
            //Check input directory
            String inputdest=dest.getText().trim();
            if (!inputdest.endsWith(File.separator)){
               inputdest=inputdest+File.separator;
            }
            message.setText("Check Directory "+inputdest+" \n" );
            // An empty field becomes just the separator, length 1, and so falls to the
            // default-directory branch below.
            if (inputdest.length()> 1 ){
               if ( new File(inputdest).exists() && new File(inputdest).isDirectory() ){
                    ftpdir=inputdest;
               } else if ( !new File(inputdest).exists() && !new File(inputdest).isFile() ){
                   //create directory
                   if ( new File(inputdest).mkdir()){
                      ftpdir=inputdest;
                      message.append("Directory not found. Create directory"+ftpdir+" done.\n");
                      message.setCaretPosition(message.getText().length() - 1);
                   } else{
                      //use default ftpdir
                      dest.setText(ftpdir);
                      message.append("Directory not found. Create "+inputdest+" failed."
                              +"Use directory "+ftpdir+"\n");
                      message.setCaretPosition(message.getText().length() - 1);
                      //set second icon
                      m2.setIcon(new ImageIcon(getClass().getResource("/Info-icon.png")));
                   }
              }// -> is a file, keep 2 x, let user select again      
            } else{ //use default ftpdir
                dest.setText(ftpdir);
                message.append("Directory name is invalid. Use directory "+ftpdir+"\n");
                message.setCaretPosition(message.getText().length() - 1);
                //set second icon
               m2.setIcon(new ImageIcon(getClass().getResource("/Info-icon.png")));
            }
            //Check total size and free space 
            long totalsize=0;
            long freesize=0;
            // Sums the hidden exact-size column of each selected row, converting view rows to
            // model rows. Rows "1000" and "2048" give 3048 bytes. A non-numeric size throws and
            // lands in the catch below.
            for (int i=0;i<total;i++){
               int modelrow=jTable1.convertRowIndexToModel(selected[i]);
               totalsize=totalsize+Long.parseLong((String)model.getValueAt(modelrow, 2)) ;
            }
            message.append("Total selected :"+Long.toString(totalsize)+"byte\n");           
            // File.getFreeSpace returns 0 for a path that does not exist, so any nonzero selection
            // then fails the space check.
            freesize= new File(ftpdir).getFreeSpace();
            if (freesize<totalsize ) {
               JOptionPane.showMessageDialog(this,"Not enough space!\n"+
                      "total selected:"+Long.toString(totalsize)+" bytes\n"+
                      ftpdir+" free size:"+Long.toString(freesize)+" bytes\n",
                      "Input error",
                      JOptionPane.ERROR_MESSAGE);
               //set error icon
              m2.setIcon(new ImageIcon(getClass().getResource("/Close-icon.png")));
            } else{
             //set good icon
              m2.setIcon(new ImageIcon(getClass().getResource("/Ok-icon.png")));
              boolean userinputname=false;
              //check inputname
              if (dbname.getText().trim().length()> 0){
                  inputname=dbname.getText().trim().split(",");
                  if ( inputname.length == total ){
                     userinputname=true;
                  }else{
                    m3.setIcon(new ImageIcon(getClass().getResource("/Close-icon.png")));
                    JOptionPane.showMessageDialog(this,
                    "The total number between slected files("+Integer.toString(selected.length)+") and FormatDB dbname("+Integer.toString(inputname.length)+") is different.",
                        "Input error",
                        JOptionPane.ERROR_MESSAGE);
                  }
              } else{
                // An empty names field blocks the start and marks step 3 as failed.
                m3.setIcon(new ImageIcon(getClass().getResource("/Close-icon.png")));
                message.append("Formatedb dbname needed.");
              }
              if (userinputname){
                m3.setIcon(new ImageIcon(getClass().getResource("/Ok-icon.png")));
                // Set GUI to perpare Start FTP
                  tdownload.setForeground(Color.BLACK);
                  tunzip.setForeground(Color.BLACK);
                  tformatdb.setForeground(Color.BLACK);
                  tdone.setForeground(Color.BLACK);
                  progressbar.setIndeterminate(false);
                  // Start stays disabled until UploadTask.done re-enables it after a successful
                  // upload, or the catch below does so on an error.
                  okButton.setEnabled(false);
                  progressbar.setStringPainted(true);
                  progressbar.setString("0%");
                  progressbar.setValue(0);
                  progressbar.setVisible(true);                
                //Start FTP
               if (dbname.getText().trim().length()> 0)
                inputname=dbname.getText().trim().split(",");
               // When the rows came from the local folder, the files are already on disk. Download
               // is skipped, the bar shows 100% and unzipping starts at once; otherwise FTPTask
               // starts with the download. Both receive this dialog, the table, the widgets, the
               // model and the current ftpdir.
               if (gotask.getStatus()){
                 progressbar.setValue(100);
                 progressbar.setString("100%");
                 // The task is held only in a local variable; the unziptask field changes only
                 // through setUnzipTask.
                 UnzipTask task = new UnzipTask(this,jTable1,message,progressbar,tunzip,tformatdb,tdone,model,ftpdir);
                 new Thread(task).start();
               }else{
                 ftptask = new FTPTask(this,jTable1,message,progressbar,tdownload,tunzip,tformatdb,tdone,model,ftpdir);
                 new Thread(ftptask).start();
               }      
              }     
           }
        } 
        }catch (Exception e){
           // Any failure in the checks, such as a bad size string or an I/O error, is reported and
           // the controls are restored so the user can retry.
           message.append("Error!"+e.getMessage()+"\n");
           message.setCaretPosition(message.getText().length() - 1);
           okButton.setEnabled(true);
           progressbar.setVisible(false);
           dest.setEnabled(true);
           buttondest.setEnabled(true);
        }
    }//GEN-LAST:event_okButtonActionPerformed
    
   
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Cancel stops the running tasks but keeps the dialog open, so the message area stays
        // readable.
        message.append("Start to Cancel...\n");
        doClose(RET_CANCEL);
    }//GEN-LAST:event_cancelButtonActionPerformed
    
    private void exitButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exitButtonActionPerformed
        // Exit stops the tasks and, through RET_OK, hides and disposes the dialog.
        doClose(RET_OK);
    }//GEN-LAST:event_exitButtonActionPerformed
    
    private void ftpsiteActionPerformed(java.awt.event.ActionEvent evt) {
    }
     
    /**
     * Keeps the dbname field and the file count in step with the table selection.
     */
    public class myselectionListener implements ListSelectionListener  {
      JTable table;
      myselectionListener(JTable table) {
        this.table = table;
      }
      @Override
      public void valueChanged(ListSelectionEvent e) {
         //Ignore extra messages.
         boolean adjust = e.getValueIsAdjusting();
         // getValueIsAdjusting is true during a drag, so only the final event of a selection
         // gesture rebuilds the names.
         if (!adjust && e.getSource()==jTable1.getSelectionModel()  && jTable1.getRowSelectionAllowed()) {
                 //use row 
                 //use JTable(model)  !!Don't use setColumnSelectionAllowed(true) and setRowSelectionAllowed(true)
                 //Show dbname on dbname box
                  String name="";
                  // Restart icons and text                  
                  m1.setIcon(null);
                  m1.setText("1.");
                  m2.setIcon(null);
                  m2.setText("2.");
                  m3.setIcon(null);
                  m3.setText("3.");
               //Selection [ ] more than 1 , MULTIPLE_INTERVAL_SELECTION
               int[] selections = jTable1.getSelectedRows();
               int total=selections.length;
               //Show filenums 
                tfiletotal.setText(Integer.toString(total));
               // Builds one default name per row from the file name with ".gz" removed. Rows
               // "nr.gz" and "nt.gz" give "NCBI_nr,NCBI_nt".
               for (int i=0;i<total;i++){
                 //view row to model row
                 int modelrow=jTable1.convertRowIndexToModel(selections[i]);
                 String filename=(String)model.getValueAt(modelrow, 0);
                 if (filename.endsWith(".gz")){
                     filename=filename.substring(0, filename.length()-3);                
                 }           
                 if (name.length()==0)
                  name="NCBI_"+filename;
                 else
                  name=name+",NCBI_"+filename;
               }
               // Overwrites whatever the user typed, so custom names must be entered after the
               // final selection.
               dbname.setText(name);       
           }        
        }     
    }
    
    //List the files available on the FTP site
    class GoTask extends SwingWorker<Void,Void>{
      /**
       * Raised by doClose; it stops the listing loop at the next line read and suppresses the
       * "Done!" message.
       */
      boolean skip=false;
      /**
       * Becomes true when the listing throws. Start then scans the local folder through runlocal
       * and skips the download stage.
       */
      boolean islocal=false;
      public boolean getStatus(){
          return islocal;
      }
     @Override
     public Void doInBackground() {
            try{
                //show some message on GUI
                progressbar.setValue(progressbar.getMinimum());
                // Start indeterminate
                progressbar.setIndeterminate(true);
                message.setText("Wait to connect to "+ftpsitename+" ...");
                // Clears leftover rows so a repeated listing does not duplicate entries.
                if (model.getRowCount()>0)
                    model.getDataVector().removeAllElements();
                URL srcUrl = new URL(ftpsitename);
                BufferedReader in = new BufferedReader(new InputStreamReader(srcUrl.openStream()));
                String tmp = in.readLine();
                while (null != tmp && !skip){
                    Pattern p = Pattern.compile("[ ]+");
                    String[] result = p.split(tmp);
                    // A name containing spaces splits into more than nine fields and is skipped.
                    if (result.length==9 && !result[8].endsWith("md5") && !result[8].endsWith(".tar.gz"))
                       model.addRow(getRowData(result[8],result[4]));
                    tmp = in.readLine();
                }
                in.close();
                jTable1.setVisible(true);
                //check result
                if (model.getRowCount()==0){
                    datapane.setViewportView(myblastlogo);
                    message.append("Error! No ftp data.");
                    message.setCaretPosition(message.getText().length() - 1);
                }else{              
                    // Widths are set on view columns 0–2, which after the earlier removal are
                    // Name, Type and ~Size.
                    jTable1.getColumnModel().getColumn(0).setPreferredWidth(120);
                    jTable1.getColumnModel().getColumn(1).setPreferredWidth(52);
                    jTable1.getColumnModel().getColumn(2).setPreferredWidth(60); 
                    datapane.setViewportView(jTable1);
                }
                if (!skip){
                   message.append("Done! \n");
                   message.setCaretPosition(message.getText().length() - 1);
                }    
            }catch(Exception e){
                message.append("Error!"+e.toString()+"\nPlease check ftp enverionment.\n");
                message.setCaretPosition(message.getText().length() - 1);
                // Any failure, such as no network or a malformed listing, turns on local mode for
                // the next Start press.
                islocal=true;
                progressbar.setValue(progressbar.getMinimum());
                progressbar.setIndeterminate(false);
            }
          return null;
      }
       /**
        * Builds the values for model columns 0–3 and leaves the process column empty. fname stays
        * empty for names without ".gz", and those rows get the type "Unknown".
        */
       public String[] getRowData(String filename,String size){
           String fname="";
           if (filename.endsWith(".gz")){
                fname=filename.substring(0, filename.length()-3);                
           }
           String fullname=typefullname(fname);
           //simple size
           String descsize=simplesize(size);                
           String[] row={filename,fullname,size,descsize};
           return row;
       }
       /**
        * Turns the map's code into a display label: "P" gives "Protien", "N" gives "DNA", and a
        * missing key gives "Unknown".
        */
       protected String typefullname(String fname){
           String fullname;
           String type=(String)seqtypes.get(fname);
           if ("P".equals(type)){
              fullname="Protien";
           }else if ("N".equals(type)){
              fullname="DNA";
           }else{
              fullname="Unknown";
           }
           return fullname;
       }
       /**
        * Divides by 1024 and floors at each step until the next step would give zero. "5000000"
        * becomes 4882 KB, then 4 MB, and 4/1024 floors to 0, so the result is "~4MB". "500" stays
        * "~500byte". A non-numeric size throws NumberFormatException to the caller.
        */
       protected String simplesize(String size){
            //Bytes
            double filesize=Double.parseDouble(size);
            String descsize="";
            if (Math.floor(filesize/1024)>0){
              //KB
              filesize=Math.floor((filesize)/1024);
              if (Math.floor(filesize/1024)>0){
                //MB
                filesize=Math.floor(filesize/1024);
                if (Math.floor(filesize/1024)>0){
                  //GB                   
                   filesize=Math.floor(filesize/1024);
                   descsize="~"+Long.toString((long)filesize)+"GB";
                }else
                   descsize="~"+Long.toString((long)filesize)+"MB";
              }else
                  descsize="~"+Long.toString((long)filesize)+"KB";
            }else
                  descsize="~"+size+"byte";
            return descsize;
        }
       /**
        * Runs on the caller's thread, which is the event thread when called from Start, and acts
        * only in local mode. It sets ftpdir to the typed folder and adds one row per regular file
        * whose name ends in ".gz" and whose base name is in seqtypes, using the file length as its
        * size. "nt.gz" is listed, "notes.gz" is not.
        */
       public void runlocal(){
            String fname="";
            if (islocal){
               if (model.getRowCount()>0)
                   model.getDataVector().removeAllElements();
                message.append("Try to search directoy:"+dest.getText()+"\n");
                message.setCaretPosition(message.getText().length() - 1);
              //filter with seqtype name
              String inputdest=dest.getText().trim();
              if (!inputdest.endsWith(File.separator)){
                 inputdest=inputdest+File.separator;
              }
              if (inputdest.length()> 1 ){
                 ftpdir=inputdest;
                 if ( new File(ftpdir).exists() && new File(ftpdir).isDirectory() ){
                    File[] fileList = new File(ftpdir).listFiles();
                    for( int i=0; i<fileList.length; i++ ){
                      if( fileList[i].isFile() ){
                        fname=fileList[i].getName();
                        if (fname.endsWith(".gz")){
                          fname=fname.substring(0,fname.length()-3);
                          if (seqtypes.containsKey(fname))   
                             model.addRow(getRowData(fileList[i].getName(),Long.toString(fileList[i].length(), 10)));
                        }
                      }
                    }
                   jTable1.getColumnModel().getColumn(0).setPreferredWidth(120);
                   jTable1.getColumnModel().getColumn(1).setPreferredWidth(52);
                   jTable1.getColumnModel().getColumn(2).setPreferredWidth(60);
                  }
              }
              // The same empty-result handling as the remote listing: the logo replaces the table.
              if (model.getRowCount()==0){
                  datapane.setViewportView(myblastlogo);
                  message.append("Error! No ftp data.");
                  message.setCaretPosition(message.getText().length() - 1);
              }else{
                  jTable1.setVisible(true);
                  datapane.setViewportView(jTable1);
              }
          }    
       }      
       @Override
       public void done(){
           progressbar.setValue(progressbar.getMinimum());
           progressbar.setIndeterminate(false);
       }
     }
    //Upload the downloaded files to the MyBLAST server
    class UploadTask extends SwingWorker<Void,Void>{
      /**
       * skip is raised by doClose or by a failed poll in wait. address holds the service base URL
       * used by wait and done. step3 becomes true after a post returns HTTP 200, and done acts
       * only then.
       */
      boolean skip=false;
      String address;
      boolean step3=false;
      @Override
      public Void doInBackground() {
           // read port from config
           try{
              message.append("Start to send data to myBLAST UploadDB ... \n");
              message.setCaretPosition(message.getText().length()   - 1);
              tformatdb.setForeground(new Color(255,153,51));
              tdone.setForeground(Color.BLACK);
              progressbar.setStringPainted(false);
              progressbar.setVisible(true);
              progressbar.setIndeterminate(true);
              // The port defaults to 8080. A config line such as "tomcat_port = 9090" matches the
              // prefix case-insensitively, and its text after the first "=" is trimmed to "9090";
              // the last matching line wins.
              String tomcatport="8080";
              File file = new File(path+File.separator+"bin"+File.separator+"myblast.cfg");
              if (file.exists()) { // file is exist
                  FileReader fr = new FileReader(file);
                  BufferedReader reader = new BufferedReader(fr);
                  String line = null;
                  while ( (line = reader.readLine()) != null) {
                    line = line.trim();
                    if ( line.toLowerCase().startsWith("tomcat_port")) {
                      tomcatport=line.split("=")[1].trim();
                    }
                  }
                  reader.close();
                  fr.close();
              }
              // Uses the selection as it stands when the upload runs; index i pairs selected[i]
              // with inputname[i].
              int[] selected=jTable1.getSelectedRows();
              //check inputname
              boolean userinputname=false;
              // A count mismatch is not fatal here; each file then gets the default name "NCBI_"
              // plus its base name.
              if (dbname.getText().trim().length()> 0 ){
                inputname=dbname.getText().trim().split(",");
                if (inputname.length == selected.length ){
                  userinputname=true;
                }else{
                  message.append("Error! The total number between inputname and slected files is different.\nUse default filename.\n");
                  message.setCaretPosition(message.getText().length() - 1);
                } 
              }
              
              if ( !InetAddress.getLocalHost().getHostAddress().startsWith("127.0.0.1") && 
                      !InetAddress.getLocalHost().getHostAddress().startsWith("192.168.") ){
                 address="http://"+InetAddress.getLocalHost().getHostAddress()+":"+tomcatport+"/myblast_standalone";
               }else
                   address="http://localhost:"+tomcatport+"/myblast_standalone";
              //Check server status, start the server when there is none
              checkServer(address);
              for (int i=0;i<selected.length;i++){
               if (!skip){  
                 int modelrow=jTable1.convertRowIndexToModel(selected[i]);
                 String filename=(String)model.getValueAt(modelrow, 0);
                 if (filename.endsWith(".gz")){
                     filename=filename.substring(0, filename.length()-3);                
                 }
                 // The type is looked up by base name; a file with no map entry is reported and
                 // skipped without any request.
                 String type=(String)seqtypes.get(filename);
               if (filename.length()>0 && type!=null){
                 //set seqtype
                 //userinputname+likelyname(db name like NCBI+filename)+uploadfile path+uploadfile name
                 if (!filename.endsWith(".tar.gz")){
                    //Set step3 bar
                    model.setValueAt("Start!(UploadDB)",modelrow,4);
                    String id;
                     if (userinputname){
                        // The posted file is the unpacked copy, ftpdir plus the base name, not the
                        // .gz archive.
                        id=sendpost(tomcatport,type,inputname[i],ftpdir+filename);                        
                     }else{
                        id=sendpost(tomcatport,type,"NCBI_"+filename,ftpdir+filename);
                     }
                    // An empty session id means the post failed, and the row is marked as an
                    // error.
                    if (id.length()>0){
                       //monitor until done and check return value
                         model.setValueAt("Waiting!(UploadDB)",modelrow,4);
                         // Polls once per second until a response line with a database id appears.
                         // A failed poll sets skip inside wait, which ends both this loop and the
                         // loop over the remaining rows.
                         String dbid=wait(id);
                         while (dbid.length()==0 && !skip){
                             Thread.sleep(1000);
                             dbid=wait(id);
                         }
                         // Still empty after the loop means the polling was stopped or failed; the
                         // row is marked and the loop moves on, where skip then blocks further
                         // rows.
                         if (dbid.length()==0){
                             model.setValueAt("Error!(UploadDB)",modelrow,4);
                             continue;
                         }
                         // Cuts from "db_id:" up to the closing div tag, so "<div>DB_id: 42</div>"
                         // becomes "DB_id: 42", which is shown in the status column.
                         dbid=dbid.substring(dbid.toLowerCase().indexOf("db_id:"));
                         dbid=dbid.substring(0, dbid.toLowerCase().indexOf("</div>"));
                         // Set db id
                           model.setValueAt(dbid,modelrow,4);
                           message.append("FormatDB "+dbid+"done!\n");
                           message.setCaretPosition(message.getText().length() - 1);
                           // Removes both the unpacked file and its .gz archive once the server
                           // reports a database id.
                           deletefiles(ftpdir+filename);
                    }else{                       
                        model.setValueAt("Error!(UploadDB)",modelrow,4);
                    }
                 }
               }else{
                  message.append("Error! Seqtype not found."+filename);
                  message.setCaretPosition(message.getText().length() - 1);
               } 
             }// skip
              }
           }catch(Exception e){
              // Any failure, such as an unreadable config or an unknown host, ends the whole
              // upload loop. A disk-space warning is added if the working directory is nearly
              // full.
              message.append("Error!"+e.toString()+"\n");
              if (checkSize()){
                  message.append("Warning! Disk free space less then 50M.\n");
              }
              message.setCaretPosition(message.getText().length() - 1);
              progressbar.setValue(progressbar.getMinimum());
              progressbar.setIndeterminate(false);
           }
           return null;
      }
      
      /**
       * Opens and closes a plain connection only to see whether the server answers. Any exception,
       * such as a refused connection, makes it call the parent's startAll; it does not wait for
       * the server to come up.
       */
      protected void checkServer(String address){
          try{
              //search url
              URL url = new URL(address);
              HttpURLConnection conn = (HttpURLConnection) url.openConnection();
              conn.connect();          
              conn.disconnect();
          }catch (Exception e){
              message.append("Try to start MyBLAST web server.\n");
              cf.startAll();
          }
      }
      
      /**
       * Sends a GET to the follow page with the session cookie and returns the last response line
       * containing "DB_id:" after its first character, or an empty string. An empty session id or
       * any error raises skip, which stops the caller's polling loop.
       */
      public String wait(String sessionid){
          String dbid="";
          try{
            if (sessionid.length()>0){   
              URL url = new URL(address+"/DBFollow");
              //search url
              HttpURLConnection conn = (HttpURLConnection) url.openConnection();
              conn.setRequestMethod("GET");
              conn.setRequestProperty("Cookie", sessionid);
              conn.setDoInput(true);
              conn.setDoOutput(true);
              conn.connect();
              //read response
              BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
              String line;
              while ((line = rd.readLine()) != null) {
                if (line.indexOf("DB_id:")>0){
                   dbid=line;
                }  
              }
              rd.close();
              conn.disconnect();     
            }else
               skip=true;      
          }catch(Exception e){
              skip=true;
              message.append("Error!"+e.toString()+"\n");
              if (checkSize()){
                  message.append("Warning! Disk free space less then 50M.\n");
              }
              message.setCaretPosition(message.getText().length() - 1);
              progressbar.setValue(progressbar.getMinimum());
              progressbar.setIndeterminate(false);
          }
          return dbid;
       }
      
       /**
        * Posts one file as a hand-built multipart/form-data request and returns the session cookie
        * from the reply ("name=value" without attributes), or an empty string on any failure.
        */
       public String sendpost(String tomcatport,String type,String names,String filename){
         //type protein or nucleotide 
         String sessionId="";
         try{
              //Send data and set file name
             long limitsize=0;
             // The same boundary text is written out by hand in the closing delimiter near the end
             // of this method; changing one requires changing the other.
             String BOUNDARY = "----------V2ymHFg03ehbqgZCaKO6jy"; // 数据分隔线
             // A missing or empty file has length 0 and goes straight to the error branch without
             // contacting the server.
             if (new File(filename).length()>0){
               // Recomputes the base URL with the same rule as doInBackground and stores it in the
               // shared field that wait and done read.
               if ( !InetAddress.getLocalHost().getHostAddress().startsWith("127.0.0.1") && 
                       !InetAddress.getLocalHost().getHostAddress().startsWith("192.168.") ){
                 address="http://"+InetAddress.getLocalHost().getHostAddress()+":"+tomcatport+"/myblast_standalone";
               }else
                  address="http://localhost:"+tomcatport+"/myblast_standalone";
                // 根据url初始化HttpURLConnection        
               //search url
               URL url = new URL(address+"/DBFollow");
               String rawdata="";
               HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                //HttpURLConnection 设置了从 Web 访问资源所需要的方法和 header 的输入
                //HttpURLConnection 获得了设置请求 URL 和 header 的方法，还有查询 response header 和 response body 的方  
                conn.setUseCaches(false); // post 方式不能使用缓存  
                // A timeout of 0 means the connection attempt waits indefinitely.
                conn.setConnectTimeout(0); // 设置连接主机超时时间（单位：毫秒）  
                conn.setDoOutput(true); // 设置这个连接是否可以写入数据  
                conn.setRequestMethod("POST"); // 设置请求的方法为"POST"，默认是GET  
                // 此处getOutputStream会隐含的进行connect(即：如同调用上面的connect()方法，所以在开发中不调用上述的connect()也可以)。  
                // 设置请求属性  
                conn.setRequestProperty("Charset", "UTF-8"); // 设置参数的编码  
                conn.setRequestProperty("User-Agent","Mozilla/4.0");
                conn.setRequestProperty("Cache-Control","no-cache");
                // The boundary declared in this header must match the "--" lines written between
                // parts, or the server cannot split the form.
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+BOUNDARY);
               // 往服务器端写内容 也就是发起http请求需要带的参数  
               DataOutputStream writer = new DataOutputStream(conn.getOutputStream()); 
               // Writes the fixed form fields in order: Submit, seq_type ("P" or "N"), note (the
               // database name) and an empty upload_data field. Each one is preceded by a boundary
               // line.
               rawdata=rawdata+"--"+BOUNDARY+"\r\n";
               rawdata=rawdata+"Content-Disposition: form-data; name=\"Submit\"\r\n\r\nUpload\r\n";
               rawdata=rawdata+"--"+BOUNDARY+"\r\n";
               rawdata=rawdata+"Content-Disposition: form-data; name=\"seq_type\"\r\n\r\n";
               rawdata=rawdata+type+"\r\n";
               rawdata=rawdata+"--"+BOUNDARY+"\r\n";
               rawdata=rawdata+"Content-Disposition: form-data; name=\"note\"\r\n\r\n";
               rawdata=rawdata+names+"\r\n";
               rawdata=rawdata+"--"+BOUNDARY+"\r\n";
               rawdata=rawdata+"Content-Disposition: form-data; name=\"upload_data\"\r\n\r\n";
               rawdata=rawdata+""+"\r\n";
               rawdata=rawdata+"--"+BOUNDARY+"\r\n";
               writer.write(rawdata.getBytes("UTF-8"));
               writer.flush();       
           if (new File(filename).length()>limitsize){
                //head
                 rawdata = "Content-Disposition: form-data; name=\"upload_file\";filename=\"" + filename + "\"\r\n";
                 rawdata=rawdata+ "Content-Type: text/plain; charset=ISO-8859-1\n";
                 rawdata =rawdata+ "Content-Transfer-Encoding: binary\r\n\r\n";
                 writer.write(rawdata.getBytes("UTF-8"));
           }else{
                //body+file
                 //head
                 rawdata = "Content-Disposition: form-data; name=\"upload_file\";filename=\"" + filename + "\"\r\n";
                 rawdata=rawdata+ "Content-Type: text/plain; charset=ISO-8859-1\n";
                 rawdata =rawdata+ "Content-Transfer-Encoding: binary\r\n\r\n";
                 writer.write(rawdata.getBytes("UTF-8")); 
                 // Copies the file in 1024-byte chunks, flushing after each, and stops early when
                 // skip is raised.
                 InputStream in = new FileInputStream(new File(filename));
                 byte[] buf=new byte[1024];
                 int len;
                 while ((len = in.read(buf))>0 && !skip){
                   writer.write(buf, 0, len);
                   writer.flush();
                 }
                 in.close();
           }        
               // A stopped upload is closed without the closing boundary; reading the response
               // code afterwards only reports what the server returned.
               if (skip){
                  writer.close();
                  conn.disconnect();
                  message.append(Integer.toString(conn.getResponseCode())+"\n"); 
                  message.setCaretPosition(message.getText().length() - 1);
                  progressbar.setValue(progressbar.getMinimum());
                  progressbar.setIndeterminate(false);
               }else{
                  writer.flush();
                  //end
                  rawdata = "\r\n------------V2ymHFg03ehbqgZCaKO6jy--\r\n";    
                  writer.write(rawdata.getBytes("UTF-8"));
                  writer.flush();
                  writer.close();
                //result
               if (conn.getResponseCode()==200){
                  message.append("Send out "+filename+" data to MyBLAST server.Wait until FormatDB done!\n");  
                  message.append("Please go to MyBLAST server DBmanagement to check db status!\n");
                  message.setCaretPosition(message.getText().length() - 1);
                  //get session id 
                  String key = "";
                  if (conn!=null) {
                    // Header keys are scanned from index 1 because index 0 of HttpURLConnection is
                    // the status line, which has no key. The loop ends at the first null key.
                    for (int i = 1; (key = conn.getHeaderFieldKey(i)) != null; i++){
                      if(key.equalsIgnoreCase("set-cookie")) {
                         //if u want to get more than one set-cookie repeat another
                         sessionId=conn.getHeaderField(key);
                         // Keeps the text before the last ';', so "JSESSIONID=abc; Path=/x"
                         // becomes "JSESSIONID=abc". A cookie with no ';' gives index −1, the
                         // substring throws, and the method returns an empty string.
                         int endIndex=sessionId.lastIndexOf(";");
                         sessionId=sessionId.substring(0, endIndex);
                      }
                    }
                  }     
                  //set step 3 -> uploadtask -> SendData -> waiting
                  step3=true;
               }else{
                   message.append("Error!Connection Code:"+Integer.toString(conn.getResponseCode(), 10)+"\n");
                   message.setCaretPosition(message.getText().length() - 1);
               }
               conn.disconnect();     
               }
            }else{
                message.append("Error!"+filename+" is empty.\n");
                message.setCaretPosition(message.getText().length() - 1);
                progressbar.setValue(progressbar.getMinimum());
                progressbar.setIndeterminate(false);
            }
         }catch(Exception e){
              message.append("Error!"+e.toString()+"\n");
              message.setCaretPosition(message.getText().length() - 1);
              if (checkSize()){
                  message.append("Warning! Disk free space less then 50M.\n");
              }
              progressbar.setValue(progressbar.getMinimum());
              progressbar.setIndeterminate(false);
          }
          return sessionId;
     }
      
       /**
        * Deletes the plain file and its archive; File.delete returns false without throwing when a
        * file is missing.
        */
       public void deletefiles(String name){
           new File(name).delete();
           new File(name+".gz").delete();
       }
       protected boolean checkSize(){
          boolean warning=false;
          // Free space in whole MiB under 50 triggers the warning. 40,000,000 free bytes gives 38
          // MiB, so it warns; a missing directory reports 0 and also warns.
          if (new File(ftpdir).getFreeSpace()/(1024*1024)<50)
              warning=true;
          return warning;
       }
      @Override
      public void done(){
          // Runs on the event thread when the worker finishes. It acts only when some post
          // succeeded and nothing stopped the run; otherwise Start stays disabled.
          if (step3 && !skip){
              okButton.setEnabled(true);
              progressbar.setValue(progressbar.getMinimum());
              progressbar.setIndeterminate(false);
              tdone.setForeground(new Color(255,153,51));
              // File.delete removes a directory only when it is empty, so the working folder
              // remains if any file was left behind.
              new File(ftpdir).delete();
            //go to system automatically
              message.append("Go to myBLAST home page to RUN BLAST.\n");  
              message.setCaretPosition(message.getText().length() - 1);
             try{
              // Opens the service's database list page in the default browser.
              Desktop.getDesktop().browse(new URI(address+"/MainMenu?act=mng_db_list"));
             }catch(Exception e){
              message.append("Error!"+e.toString());
              message.setCaretPosition(message.getText().length() - 1);
             }
          }
      } 
    }   
   /**
    * Stops work by raising each task's skip flag, which the loops check between steps. Only the
    * upload worker is also cancelled with interruption, which breaks its one-second sleep. The
    * dialog is hidden and disposed only for RET_OK.
    */
   private void doClose(int retStatus) {
        //Kill all subthread
        if (gotask !=null)
            gotask.skip=true;
        if (ftptask !=null)
            ftptask.skip=true;
        if (unziptask !=null)
            unziptask.skip=true;
        if (uploadtask !=null){
            uploadtask.skip=true;
            uploadtask.cancel(true);
        }
        // Stored before any disposal so getReturnStatus reports how the dialog was closed.
        returnStatus = retStatus;
        if (retStatus==RET_OK){
          setVisible(false);
          dispose();
        }
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel myblastlogo;
    private java.awt.Button buttondest;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    /**
     * Destination directory field; Start reads it, trims it and appends a separator.
     */
    private javax.swing.JTextField dest;
    /**
     * Shared by every stage: indeterminate while waiting, percentage text during the download and
     * unzip stages.
     */
    private javax.swing.JProgressBar progressbar;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Running log for every stage; each append is followed by a caret move to keep the end
     * visible.
     */
    private javax.swing.JTextArea message;
    private javax.swing.JButton logo;
    /**
     * Stage labels Download, Unzip, UploadDB and Done; Start turns them black and the tasks
     * recolour the active stage.
     */
    private javax.swing.JLabel tdownload;
    private javax.swing.JLabel tunzip;
    private javax.swing.JLabel tformatdb;
    private javax.swing.JScrollPane datapane;
    private javax.swing.JTable jTable1;
    private javax.swing.JLabel jLabel11;
    /**
     * Comma-separated database names, one per selected row; the selection listener fills it
     * automatically.
     */
    private javax.swing.JTextField dbname;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JButton okButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton exitButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel ftpsite;
    private javax.swing.JLabel jLabel4;
    /**
     * Shows how many rows are currently selected.
     */
    private javax.swing.JLabel tfiletotal; 
    private javax.swing.JLabel jLabel14;
    /**
     * m1–m3 are the step markers for selection, directory and names; they show an ok, info or
     * error icon after Start and plain numbers after a selection change.
     */
    private javax.swing.JLabel m2;
    private javax.swing.JLabel m3;
    private javax.swing.JLabel m1;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JLabel tdone;
    // End of variables declaration//GEN-END:variables
    private int returnStatus = RET_CANCEL;
    
}
