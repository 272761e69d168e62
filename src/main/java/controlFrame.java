/*
 * Runs a Swing control panel that queries two Windows services with sc query, shows their state,
 * and lets the user shut them down, restart them and open the web application they serve. The
 * constructor builds the window and checks both services once. It then queues a check on the event
 * thread every sleeptime milliseconds. Each check sets the two status icons, the tomcatStarted and
 * mysqlStarted flags and the start button's label. That label is the shared state that doOpenClose
 * and close read to choose between shutdown and restart, and the work itself is handed to
 * ProgressStatus threads. main first ends earlier panels found by window title, then creates the
 * single frame kept in the static frame field.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.LayoutStyle;

/**
 * Static path and frame are set by main before any instance exists, and handlers and dialogs read
 * path as the base directory, as in the bin/myblast.cfg lookup.
 */
public class controlFrame extends javax.swing.JFrame {
    protected static String path;
    /**
     * These hold the last results of checkStatus and are copied by value into each ProgressStatus,
     * so a worker sees the flags as they stood when it was created.
     */
    protected boolean tomcatStarted = false;
    protected boolean mysqlStarted = false;
    /**
     * Service name passed to sc query. Its result drives jLabel8 and tomcatStarted.
     */
    protected String tomcatversion = "tomcat5";
    /**
     * Delay in milliseconds between the status checks queued by the constructor's thread. Because
     * it is static, it applies to every frame.
     */
    protected static long sleeptime = 5000;	

    /**
     * Resource paths start with a slash, so getResource resolves them from the classpath root
     * whatever class loads them.
     */
    protected static final String starticon = "/smallStart.gif";
    protected static final String stopicon = "/smallStop.gif";
    /**
     * Transition icons shown while a restart or a shutdown is under way; the next successful
     * checkStatus overwrites them with the start or stop icon.
     */
    protected static final String shutdownTorestarticon = "/STOR.gif";
    protected static final String restartToshutdownicon = "/RTOS.gif";
    protected static final String myblastlogoicon = "/my_blast_logo.gif";
    /**
     * Formats the timestamp that doOpenClose appends to its shutdown and restart messages:
     * year/month/day and a 24-hour time.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * The one frame created by main. The dialog handlers take the screen size from it, so they
     * depend on main having assigned it.
     */
    protected static controlFrame frame;
	
    /** Creates new form controlFrame */
    public controlFrame() {
        // Components must exist before checkStatus sets their icons and text, so the window opens
        // already showing the current state.
        initComponents();
        checkStatus();
			
        // The polling thread lives as long as the process, and EXIT_ON_CLOSE ends the JVM, so the
        // loop has no stop condition. The try block is the loop body, so an interrupt only cuts
        // one sleep short.
        new Thread(new Runnable(){ 
            public void run() { 
                while(true)
                try{ 								
                    // the status and its icons belong to the event thread
                    java.awt.EventQueue.invokeLater(new Runnable(){
                        public void run() { checkStatus(); }
                    });
                    Thread.sleep(sleeptime); 				
                }
                catch(InterruptedException e) {} 	
				
            } 
        }).start();
		
    } 
	
    /**
     * Starts a restart worker and then opens the web application in the default browser without
     * waiting for that worker. The port comes from SettingData for path. Any error, including a
     * platform without Desktop browse support, is appended to the message area.
     */
    public void runStart(){

        try{
            // Disabled so a second click cannot start another worker. This class never re-enables
            // it; the button is passed to ProgressStatus along with both labels.
            startButton.setEnabled(false);
            jLabel8.setIcon(new javax.swing.ImageIcon(getClass().getResource(shutdownTorestarticon)));
            jLabel9.setIcon(new javax.swing.ImageIcon(getClass().getResource(shutdownTorestarticon)));
            new Thread(new ProgressStatus(jLabel8,jLabel9,1,startButton,tomcatStarted,mysqlStarted,message)).start();
            if((!java.net.InetAddress.getLocalHost().getHostAddress().startsWith("127.0.0.1")) && (!java.net.InetAddress.getLocalHost().getHostAddress().startsWith("192.168.")))
                //inform the operating system's default browser to browse this URI.
                java.awt.Desktop.getDesktop().browse(new java.net.URI("http://"+java.net.InetAddress.getLocalHost().getHostAddress()+":"+new SettingData(path).getTomcat()+"/myblast_standalone"));
            else
                java.awt.Desktop.getDesktop().browse(new java.net.URI("http://localhost:"+new SettingData(path).getTomcat()+"/myblast_standalone"));
        }
        catch(Exception e)		
        {
            message.append("Error!"+e.toString());
        }
		
    }
	
    /**
     * The same restart as runStart, but without the browser, and the caller waits until the worker
     * thread ends.
     */
    public void startAll(){
	
        try
        {			
            startButton.setEnabled(false);
            jLabel8.setIcon(new javax.swing.ImageIcon(getClass().getResource(shutdownTorestarticon)));
            jLabel9.setIcon(new javax.swing.ImageIcon(getClass().getResource(shutdownTorestarticon)));				
            Thread startall=new Thread(new ProgressStatus(jLabel8,jLabel9,1,startButton,tomcatStarted,mysqlStarted,message));
            startall.start();
            // An InterruptedException from join is reported to the message area like any other
            // error.
            startall.join();				
        }
        catch(Exception e)
        {
            message.append("Error!"+e.toString());
        }		
	
    }
	
    /**
     * Creates every component field and lays them out. It must run before any other method touches
     * those fields, because they are all null until here.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
		
        jLayeredPane1 = new javax.swing.JLayeredPane();
        // jLabel9 shows the myblast_mysql service and jLabel8 the service named by tomcatversion.
        // Both show the stop icon until checkStatus runs.
        jLabel9 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        jLabel3 = new javax.swing.JLabel();
        jLayeredPane2 = new javax.swing.JLayeredPane();
        startButton = new javax.swing.JButton();
        homeButton = new javax.swing.JButton();
        question = new javax.swing.JButton();
        port = new javax.swing.JButton();
        backup = new javax.swing.JButton();
        ftp = new javax.swing.JButton();
        imp = new javax.swing.JButton();
        jscrollpane = new javax.swing.JScrollPane();
        message = new javax.swing.JTextArea();
        logo = new javax.swing.JButton();
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("MyBlast Control Panel");
        setBackground(new java.awt.Color(255, 255, 255));
        setBounds(new java.awt.Rectangle(0, 0, 0, 0));
        setForeground(java.awt.Color.red);
        setResizable(false);
        // JLayeredPane has no layout manager, so each child is placed only by its own setBounds
        // call.
        jLayeredPane1.setBackground(new java.awt.Color(255, 255, 255));
        jLayeredPane1.setAlignmentX(0.0F);
        jLayeredPane1.setAlignmentY(0.0F);
        jLayeredPane1.setFont(new java.awt.Font("Arial", 0, 12));

        jLabel9.setFont(new java.awt.Font("Arial", 0, 12));
        jLabel9.setIcon(new javax.swing.ImageIcon(getClass().getResource(stopicon)));
        jLabel9.setBounds(220, 80, 40, 40);
        jLayeredPane1.add(jLabel9, javax.swing.JLayeredPane.DEFAULT_LAYER);

        jLabel8.setFont(new java.awt.Font("Arial", 0, 12));
        jLabel8.setIcon(new javax.swing.ImageIcon(getClass().getResource(stopicon)));
        jLabel8.setBounds(220, 162, 40, 50);
        jLayeredPane1.add(jLabel8, javax.swing.JLayeredPane.DEFAULT_LAYER);

        jLabel6.setFont(new java.awt.Font("Arial", 0, 12));
        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/title.png"))); // NOI18N
        // Placed at y=0 while jPanel1 starts at y=20, so this image covers the top edge of the
        // panel's border, whose title is only spaces.
        jLabel6.setBounds(0, 0, 170, 50);
        jLayeredPane1.add(jLabel6, javax.swing.JLayeredPane.DEFAULT_LAYER);

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "                                                      ", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", 0, 12), new java.awt.Color(255, 102, 0))); 
        jPanel1.setForeground(new java.awt.Color(0, 0, 255));
        jPanel1.setFont(new java.awt.Font("Arial", 0, 12));
        // Matches the 270x200 bounds the panel gets when added to the layered pane.
        jPanel1.setPreferredSize(new java.awt.Dimension(270, 200));
        jLabel4.setFont(new java.awt.Font("Arial", 1, 12));
        jLabel4.setText(" V.5.1.37");

        jLabel5.setFont(new java.awt.Font("Arial", Font.BOLD, 12)); // NOI18N
        jLabel5.setText(" V.5.5.27");

        jLabel2.setFont(new java.awt.Font("Georgia", 1, 18));
        jLabel2.setForeground(new java.awt.Color(0, 153, 255));
        jLabel2.setText("MySQL Community Server");
        jSeparator1.setForeground(new java.awt.Color(204, 204, 204));

        jLabel3.setFont(new java.awt.Font("Georgia", 1, 18));
        jLabel3.setForeground(new java.awt.Color(0, 153, 255));
        jLabel3.setText("Apache Tomcat Web Server");
        jLabel3.setVerticalAlignment(javax.swing.SwingConstants.TOP);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addComponent(jLabel2, GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 256, Short.MAX_VALUE)
            .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE))
            .addGap(155, 155, 155))
            .addComponent(jLabel4, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE))
            .addContainerGap())
        );
        // Top to bottom: title, version label, separator with a fixed 8-pixel gap on each side,
        // second title, second version label.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 33, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE)
            .addGap(8, 8, 8)
            .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addGap(8, 8, 8)
            .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, 33, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
            .addContainerGap())
        );
        jPanel1.setBounds(0, 20, 270, 200);
        jLayeredPane1.add(jPanel1, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // Children share the 250-pixel width. The icon row across the top runs ftp 0–70, imp
        // 70–120, backup 120–170, port 170–210 and question 210–250. startButton starts at y=80
        // and homeButton at y=147.
        jLayeredPane2.setBackground(new java.awt.Color(255, 255, 255));
        jLayeredPane2.setAlignmentX(0.0F);
        jLayeredPane2.setAlignmentY(0.0F);
        jLayeredPane2.setFont(new java.awt.Font("Arial", 0, 12));
        startButton.setFont(new java.awt.Font("Tahoma", 1, 12));
        startButton.setForeground(new java.awt.Color(0, 51, 255));
        startButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(starticon))); 
        // Initial label only; checkStatus in the constructor replaces it with SHUTDOWN or RESTART
        // before main shows the window.
        startButton.setText("RESTART");
        startButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        startButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        startButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startButtonActionPerformed(evt);
            }
        });
        startButton.setBounds(0, 80, 250, 66);
        jLayeredPane2.add(startButton, javax.swing.JLayeredPane.DEFAULT_LAYER);

        homeButton.setFont(new java.awt.Font("Tahoma", 1, 12));
        homeButton.setForeground(new java.awt.Color(0, 51, 255));
        homeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(myblastlogoicon)));
        homeButton.setText("MyBlast Home");
        homeButton.setAlignmentY(0.0F);
        homeButton.setPreferredSize(new java.awt.Dimension(243, 187));
        homeButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        homeButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        homeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                homeButtonActionPerformed(evt);
            }
        });
        homeButton.setBounds(0, 147, 250, 72);
        jLayeredPane2.add(homeButton, javax.swing.JLayeredPane.DEFAULT_LAYER);

        question.setBackground(new java.awt.Color(255, 255, 255));
        question.setFont(new java.awt.Font("Arial Narrow", 1, 8));
        question.setIcon(new javax.swing.ImageIcon(getClass().getResource("/help.gif"))); // NOI18N
        question.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        question.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // The action command strings are not read here, since each listener calls its own handler.
        question.setActionCommand("help");
        question.setAlignmentY(0.0F);
        question.setBorderPainted(false);
        question.setOpaque(false);
        question.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                questionActionPerformed(evt);
            }
        });
        question.setBounds(210, 0, 40, 80);
        jLayeredPane2.add(question, javax.swing.JLayeredPane.DEFAULT_LAYER);

        port.setBackground(new java.awt.Color(255, 255, 255));
        port.setFont(new java.awt.Font("Arial Narrow", 1, 8));
        port.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tools.gif")));

        port.setActionCommand("tools");
        port.setAlignmentY(0.0F);
        port.setBorderPainted(false);
        port.setOpaque(false);
        port.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                portActionPerformed(evt);
            }
        });
        port.setBounds(170, 0, 40, 80);
        jLayeredPane2.add(port, javax.swing.JLayeredPane.DEFAULT_LAYER);

        backup.setBackground(new java.awt.Color(255, 255, 255));
        backup.setFont(new java.awt.Font("Arial Narrow", 1, 8));
        backup.setIcon(new javax.swing.ImageIcon(getClass().getResource("/backup.gif")));
        backup.setActionCommand("backup");
        backup.setAlignmentY(0.0F);
        backup.setBorderPainted(false);
        backup.setOpaque(false);
        backup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backupActionPerformed(evt);
            }
        });
        backup.setBounds(120, 0, 50, 80);
        jLayeredPane2.add(backup, javax.swing.JLayeredPane.DEFAULT_LAYER);

        ftp.setBackground(new java.awt.Color(255, 255, 255));
        ftp.setFont(new java.awt.Font("Arial Narrow", 1, 8));
        ftp.setIcon(new javax.swing.ImageIcon(getClass().getResource("/download.gif")));
        ftp.setText("FTP");
        ftp.setActionCommand("import");
        ftp.setAlignmentY(0.0F);
        ftp.setBorderPainted(false);
        ftp.setOpaque(false);
        ftp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ftpActionPerformed(evt);
            }
        });
        ftp.setBounds(0, 0, 70, 80);
        jLayeredPane2.add(ftp, javax.swing.JLayeredPane.DEFAULT_LAYER);

        imp.setBackground(new java.awt.Color(255, 255, 255));
        imp.setFont(new java.awt.Font("Arial Narrow", 1, 8));
        imp.setIcon(new javax.swing.ImageIcon(getClass().getResource("/import.gif")));
        imp.setActionCommand("import");
        imp.setAlignmentY(0.0F);
        imp.setBorderPainted(false);
        imp.setOpaque(false);
        imp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                impActionPerformed(evt);
            }
        });
        imp.setBounds(70, 0, 50, 80);
        jLayeredPane2.add(imp, javax.swing.JLayeredPane.DEFAULT_LAYER);

        message.setColumns(20);
        message.setFont(new java.awt.Font("Arial", 0, 10));
        message.setRows(2);
        message.setAlignmentX(0.0F);
        message.setAlignmentY(0.0F);
        // Two rows inside a 30-pixel-high scroll pane; setMessage moves the caret so the newest
        // text scrolls into view.
        jscrollpane.setViewportView(message);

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

        // The 270 and 250 pixel panes side by side make the 520 width that the message strip
        // spans. The logo sits at the right with a 120 trailing gap and a leading gap that prefers
        // 132, since 132 + 268 + 120 = 520.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addComponent(jLayeredPane1, GroupLayout.PREFERRED_SIZE, 270, GroupLayout.PREFERRED_SIZE)
            .addComponent(jLayeredPane2, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE))
            .addComponent(jscrollpane, GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addContainerGap(132, Short.MAX_VALUE)
            .addComponent(logo, GroupLayout.PREFERRED_SIZE, 268, GroupLayout.PREFERRED_SIZE)
            .addGap(120, 120, 120))
        );
        // Both panes are 220 high, followed by the 30-pixel message strip, then the logo, which
        // takes at least 82.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLayeredPane1, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE)
            .addComponent(jLayeredPane2, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE))
            .addComponent(jscrollpane, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(logo, GroupLayout.PREFERRED_SIZE, 82, Short.MAX_VALUE))
        );

        // pack sizes the frame from these preferred sizes, and setResizable(false) keeps that
        // size.
        pack();

    }//GEN-END:initComponents

    /**
     * Queries each service in turn and blocks until each child process ends. If any step throws,
     * the remaining steps are skipped and the error is appended, so icons and flags already set
     * keep their values.
     */
    protected void checkStatus(){
        try
        {					
            Process p1 = Runtime.getRuntime().exec("sc query "+tomcatversion);
	
            InputStreamReader sr = new InputStreamReader(p1.getInputStream());
            BufferedReader br = new BufferedReader(sr);
            String line = null;
            String [] status = new String[0];
            // Stops at the first line whose lower-cased text contains state. If no line matches,
            // status stays empty and the service counts as stopped.
            while (((line=br.readLine()) != null)&&status.length==0){			   
                line = line.trim();
                if(line.toLowerCase().indexOf("state")>=0){
                    // A line such as STATE : 4 RUNNING splits on the colon into STATE and 4
                    // RUNNING. The last piece, trimmed, begins with 4, which counts as started
                    // below.
                    status = line.split(":");
                }
		   
            }
			
            if((status.length>0)&&status[status.length-1].trim().startsWith("4")){
                jLabel8.setIcon(new javax.swing.ImageIcon(getClass().getResource(starticon)));
                tomcatStarted = true;
            }
            else{
                jLabel8.setIcon(new javax.swing.ImageIcon(getClass().getResource(stopicon)));
                tomcatStarted = false;
            }
            // The streams are closed and this child awaited before the second query starts, so the
            // two sc processes never run at the same time.
            br.close();
            sr.close();
			
            p1.waitFor();
			
            // This service name is fixed here, unlike the first, which comes from tomcatversion.
            Process p2 = Runtime.getRuntime().exec("sc query myblast_mysql");
            sr = new InputStreamReader(p2.getInputStream());
            br = new BufferedReader(sr);
            line = null;
            status = new String[0];
            while (((line=br.readLine()) != null)&&status.length==0){			   
                line = line.trim();
                if(line.toLowerCase().indexOf("state")>=0){
                    status = line.split(":");
                }	   
            }
			
            if((status.length>0)&&status[status.length-1].trim().startsWith("4")){
                jLabel9.setIcon(new javax.swing.ImageIcon(getClass().getResource(starticon)));
                mysqlStarted = true;
            }
            else{
                jLabel9.setIcon(new javax.swing.ImageIcon(getClass().getResource(stopicon)));
                mysqlStarted = false;
            }
            br.close();
            sr.close();
			
            p2.waitFor();
			
            // SHUTDOWN shows only when both services are up. With one up and one down the label is
            // RESTART, so a click then takes the restart path.
            if(tomcatStarted&&mysqlStarted){
                startButton.setText("SHUTDOWN");
                startButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(stopicon)));
            }
            else{
                startButton.setText("RESTART");
                startButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(starticon)));
            }
        }
        catch(Exception e)
        {
            message.append("Error!"+e.toString());
        }
    }
	
    /**
     * A full cycle: if the button offers shutdown, run the shutdown worker and wait for it to end,
     * then in every case call runStart, which starts a restart and opens the browser.
     */
    public void close()
    {
        try
        {			
            startButton.setEnabled(false);
            // Only the prefix SH is checked, which matches SHUTDOWN and not RESTART.
            if(startButton.getText().startsWith("SH"))	{		
                jLabel8.setIcon(new javax.swing.ImageIcon(getClass().getResource(restartToshutdownicon)));
                jLabel9.setIcon(new javax.swing.ImageIcon(getClass().getResource(restartToshutdownicon)));				
                Thread t=new Thread(new ProgressStatus(jLabel8,jLabel9,0,startButton,tomcatStarted,mysqlStarted,message));
                t.start();
                t.join();
            }
            runStart();
        }
        catch(Exception e)
        {
            message.append("Error!"+e.toString());
        }
    }
	
    /**
     * Picks shutdown or restart from the button text, logs a timestamped line and starts the
     * matching ProgressStatus worker without waiting for it.
     */
    protected void doOpenClose(){
        try
        {				
            startButton.setEnabled(false);
            if(startButton.getText().startsWith("SH")){		
                setMessage("\nShutdown tomcat and mysql........"+dateFormat.format(new java.util.Date()));
                jLabel8.setIcon(new javax.swing.ImageIcon(getClass().getResource(restartToshutdownicon)));
                jLabel9.setIcon(new javax.swing.ImageIcon(getClass().getResource(restartToshutdownicon)));				
                // Mode 0 goes with this shutdown path and mode 1 with the restart path, as in
                // runStart, startAll and close.
                new Thread(new ProgressStatus(jLabel8,jLabel9,0,startButton,tomcatStarted,mysqlStarted,message)).start();
            }
            else{
                setMessage("\nRestart tomcat and mysql........"+dateFormat.format(new java.util.Date()));
                jLabel8.setIcon(new javax.swing.ImageIcon(getClass().getResource(shutdownTorestarticon)));
                jLabel9.setIcon(new javax.swing.ImageIcon(getClass().getResource(shutdownTorestarticon)));				
                new Thread(new ProgressStatus(jLabel8,jLabel9,1,startButton,tomcatStarted,mysqlStarted,message)).start();
            }
					
		
            // Runs right after the worker starts, so it sets the label from the flags as they were
            // before the worker ran. The periodic checkStatus sets it again from each new query.
            if(tomcatStarted&&mysqlStarted){
                startButton.setText("SHUTDOWN");
                startButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(stopicon)));
            }
            else{
                startButton.setText("RESTART");
                startButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(starticon)));
            }			
					
        }
        catch(Exception e)
        {
            message.append("Error!"+e.toString());
        }	
    }
	
    private void startButtonActionPerformed(java.awt.event.ActionEvent evt) {
        doOpenClose();
    }
	
    /**
     * Reads the port from bin/myblast.cfg under path directly rather than through SettingData. It
     * uses 8080 when the file is missing or has no tomcat_port line.
     */
    private void homeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        try{
            String tomcatoriginal = "8080";
            File file=new File(path+File.separator+"bin"+File.separator+"myblast.cfg");
            if(file.exists()){
                FileReader fr=new FileReader(file);
                BufferedReader reader= new BufferedReader(fr);
                String line=null;	
                try{
                // Every line is scanned, so the last tomcat_port line wins. For example,
                // tomcat_port = 9090 splits on = into tomcat_port and 9090. A matching line with
                // nothing after = leaves no index 1, so the error is appended and no browser
                // opens.
                while((line=reader.readLine())!=null){
                    line=line.trim();	
                    if(line.toLowerCase().startsWith("tomcat_port")){
                        tomcatoriginal=line.split("=")[1].trim();						
                    }
                }
                }finally{
                reader.close();
                fr.close();
                }
            }
            // Same address rule as runStart, with the port read above.
            if((!java.net.InetAddress.getLocalHost().getHostAddress().startsWith("127.0.0.1")) && (!java.net.InetAddress.getLocalHost().getHostAddress().startsWith("192.168.")))	
                java.awt.Desktop.getDesktop().browse(new java.net.URI("http://"+java.net.InetAddress.getLocalHost().getHostAddress()+":"+tomcatoriginal+"/myblast_standalone"));
            else
                java.awt.Desktop.getDesktop().browse(new java.net.URI("http://localhost:"+tomcatoriginal+"/myblast_standalone")); 
			 
        }
        catch(Exception e)
        {
            message.append("Error!"+e.toString());
        }
    }
	
    /**
     * Opens a fixed help page in the default browser; failures are appended to the message area.
     */
    private void questionActionPerformed(java.awt.event.ActionEvent evt) {
        try{

            java.awt.Desktop.getDesktop().browse(new java.net.URI("http://lab.example/myblast/?q=help")); 
			
        }
        catch(Exception e)
        {
            message.append("Error!"+e.toString());
        }
    }
	
    private void portActionPerformed(java.awt.event.ActionEvent evt) {
        // Uses the static frame, not this, for the toolkit.
        Dimension d = frame.getToolkit().getScreenSize();
        int max_width = d.width;
        int max_height = d.height;   
        settingDialog setting = new settingDialog(this,true,path,message);
        // Places the dialog at 2/5 of screen width and 1/3 of height, for example (768, 360) on a
        // 1920x1080 screen. This dialog also receives the message area.
        setting.setLocation(max_width*2/5,max_height/3);
        setting.setVisible(true);		
    }

    private void backupActionPerformed(java.awt.event.ActionEvent evt) {
        Dimension d = frame.getToolkit().getScreenSize();
        int max_width = d.width;
        int max_height = d.height;   
        // Same placement as the settings dialog, but only path is passed.
        backupDialog backupdialog = new backupDialog(this,true,path);
        backupdialog.setLocation(max_width*2/5,max_height/3);
        backupdialog.setVisible(true);
		
    }

    private void ftpActionPerformed(java.awt.event.ActionEvent evt) {
        Dimension d = frame.getToolkit().getScreenSize();
        int max_width = d.width;
        int max_height = d.height;   
        // Same placement rule, and only path is passed.
        FTPDataDialog ftpdatadialog = new FTPDataDialog(this,true,path);
        ftpdatadialog.setLocation(max_width*2/5,max_height/3);
        ftpdatadialog.setVisible(true);
		
    }

    private void logoActionPerformed(java.awt.event.ActionEvent evt) {
        try{
            java.awt.Desktop.getDesktop().browse(new java.net.URI("http://lab.example/")); 
        }
        catch(Exception e)
        {
            message.append("Error!"+e.toString());
        }

		
    }

    private void impActionPerformed(java.awt.event.ActionEvent evt) {
        Dimension d = frame.getToolkit().getScreenSize();
        int max_width = d.width;
        int max_height = d.height;   
        // Same placement rule, and only path is passed.
        ImportDataDialog importdialog = new ImportDataDialog(this,true,path);
        importdialog.setLocation(max_width*2/5,max_height/3);
        importdialog.setVisible(true);		
    }
	
    /**
     * Appends the text and moves the caret to the last character so the scroll pane follows new
     * output. The area must be non-empty after the append, since setCaretPosition rejects -1 with
     * an exception that this method does not catch.
     */
    public void setMessage(String text){
        message.append(text);		
        message.setCaretPosition(message.getText().length()-1); 	
    }
	
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
		
        // Ends earlier panels: tasklist /V prints window titles, and each line containing myblast
        // control panel yields a PID for taskkill. This runs before this process creates its
        // frame, so its own window is not yet listed.
        try 
        {
            String [] cmd = new String[2];
            cmd[0]="tasklist";
            cmd[1]="/V";
            String line1 = null;
            Process p = null;
            Vector pid = new Vector();
            String [] pids;
            p=Runtime.getRuntime().exec(cmd) ;
            InputStream in = p.getInputStream();
            BufferedReader reader1 = new BufferedReader(new InputStreamReader(in));			
			
            while((line1 = reader1.readLine()) != null){			
                if(line1.toLowerCase().indexOf("myblast control panel")>=0)	{	
                    // A line such as app.exe   1234 Console splits around .exe. The remainder,
                    // trimmed, is 1234 Console, and its first space-separated token, 1234, is the
                    // PID.
                    pids =line1.split(".exe");
                    pid.add(pids[1].trim().split(" ")[0]);
                }
			
            }			
			
            reader1.close();
            in.close();
            p.waitFor();
            p.destroy();
            line1=null;
			
            // Each kill is awaited before the next one; if no PID was found, the loop is skipped.
            for(int i=0; i<pid.size(); i++)	{	
                line1 = (String)pid.elementAt(i);
                cmd = new String[3];
                cmd[0]="taskkill";
                cmd[1]="/PID";
                cmd[2]=line1.trim();
                p = Runtime.getRuntime().exec(cmd);
                p.waitFor();

            }
            p.destroy();
        }	
        catch(Exception e) {}

        try {
            // With two arguments the panel is shown and a restart begins at once; only the count
            // matters, because the second value is never read. With one argument the panel is only
            // shown. Any other count prints a message and shows no window.
            if(args.length==2){
                path = args[0];
                // The frame is built on the event thread, because its constructor touches Swing
                // components.
                java.awt.EventQueue.invokeLater(new Runnable() {
                    public void run() {	            	
                        try {
                            frame = new controlFrame();
                            frame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
                            frame.getContentPane().setBackground(Color.white);
                            // getClass is the anonymous Runnable's class here, but the absolute
                            // resource path still resolves from the classpath root.
                            frame.setIconImage(new ImageIcon(getClass().getResource(myblastlogoicon)).getImage());
                            Dimension d = frame.getToolkit().getScreenSize();
                            int max_width = d.width;
                            int max_height = d.height;
                            // Puts the top-left corner at a third of screen width and a quarter of
                            // its height, for example (640, 270) on 1920x1080.
                            frame.setLocation(max_width/3,max_height/4);
                            frame.setVisible(true);
                            // Called after setVisible, so the restart begins with the window
                            // already on screen.
                            frame.runStart();
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
            else if(args.length==1) {
                path = args[0];
                java.awt.EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        frame = new controlFrame();
                        frame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
                        frame.getContentPane().setBackground(Color.white);
                        frame.setIconImage(new ImageIcon(getClass().getResource(myblastlogoicon)).getImage());
                        Dimension d = frame.getToolkit().getScreenSize();
                        int max_width = d.width;
                        int max_height = d.height;
                        frame.setLocation(max_width/3,max_height/4);
                        frame.setVisible(true);					  					
                    }
                });
                
            }
            else
                System.out.println("please pass dist.");
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    // Variables declaration - do not modify
    private javax.swing.JButton backup;
    private javax.swing.JButton ftp;
    private javax.swing.JButton homeButton;
    private javax.swing.JButton imp;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    /**
     * Status icon for the service named by tomcatversion; checkStatus and the restart and shutdown
     * paths set it.
     */
    private javax.swing.JLabel jLabel8;
    /**
     * Status icon for the myblast_mysql service.
     */
    private javax.swing.JLabel jLabel9;
    private javax.swing.JLayeredPane jLayeredPane1;
    private javax.swing.JLayeredPane jLayeredPane2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JScrollPane jscrollpane;
    private javax.swing.JButton logo;
    /**
     * Shared log: handlers append errors here, and the area is passed to ProgressStatus and
     * settingDialog.
     */
    private javax.swing.JTextArea message;
    private javax.swing.JButton port;
    private javax.swing.JButton question;
    /**
     * Its text is the state that close and doOpenClose read to choose shutdown or restart.
     */
    private javax.swing.JButton startButton;
    // End of variables declaration   

}
