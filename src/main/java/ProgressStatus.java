/*
 * Starts or stops a MySQL Windows service and a Tomcat Windows service on a background thread, and
 * shows their states in two labels and a button. run picks start or stop from mode, runs net start
 * or net stop for MySQL and then for Tomcat, and waits for each command to finish. After each
 * command, checkMysql or checkTomcat asks sc for the service's real state and overwrites the label
 * icon and the started flag. Once both checks are done, the button's text and icon are set from
 * both flags and the button is enabled again.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class ProgressStatus implements Runnable {
	private JLabel tomcatlabel,mysqllabel;
	private int mode;
	private JButton startButton;
	/**
	 * These flags start from the constructor's values and are rewritten by the check methods; run
	 * reads both only at the end, after both checks have run.
	 */
	private boolean tomcatStarted=false,mysqlStarted=false;
	protected JTextArea message;
	protected String tomcatversion="tomcat5";
	protected static final String starticon="/smallStart.gif";
	protected static final String stopicon="/smallStop.gif";
	/**
	 * This is static, so a change to it applies to every instance.
	 */
	protected static String mysqlservicename="myblast_mysql";
    ProgressStatus(JLabel tomcatlabel,JLabel mysqllabel,int mode,JButton startButton,boolean tomcatStarted,boolean mysqlStarted,JTextArea message){
    	this.tomcatlabel=tomcatlabel;
    	this.mysqllabel=mysqllabel;
    	this.mode=mode;//mode=1 start, any other value stop
    	this.startButton=startButton;
    	this.tomcatStarted=tomcatStarted;
    	this.mysqlStarted=mysqlStarted;
    	this.message=message;
    }
    protected void checkMysql(){
    	try{
    		 // sc query prints a line such as "STATE : 4 RUNNING"; splitting it on ":" leaves " 4
    		 // RUNNING" as the last piece, and the leading 4 means running. Any other state, or no
    		 // STATE line at all, counts as stopped.
    		 Process mysqlProcess=Runtime.getRuntime().exec("sc query "+mysqlservicename);
    		 InputStreamReader inputReader=null;
    		 String line=null,status[]=new String []{};
//	         view a mysql service status	 

    		 inputReader = new InputStreamReader(mysqlProcess.getInputStream());
    		 BufferedReader bufferedReader= new BufferedReader(inputReader);
    		 // The loop stops once the first line containing "state" has been split, because
    		 // status is then no longer empty.
    		 while((line=bufferedReader.readLine())!=null && status.length==0){
                line=line.trim();
                if(line.toLowerCase().indexOf("state")>=0){ 
                	status=line.split(":");
                }
             }
//             if a mysql service is running
             if(status.length>0 && status[status.length-1].trim().startsWith("4")){
            	 mysqllabel.setIcon(new ImageIcon(getClass().getResource(starticon)));
                 mysqlStarted=true;
             }else{
//             if a mysql service is not running
             	mysqllabel.setIcon(new ImageIcon(getClass().getResource(stopicon)));
                mysqlStarted=false;
             }
             // The output is read completely before waitFor is called.
             bufferedReader.close();
     		 inputReader.close();     		 
             mysqlProcess.waitFor();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    protected void checkTomcat(){
    	try{
    		 // This works the same way as checkMysql but queries the service named in
    		 // tomcatversion.
    		 Process tomcatProcess=Runtime.getRuntime().exec("sc query "+tomcatversion);
    		 InputStreamReader inputReader=null;
    		 String line=null,status[]=new String []{};
//	         view a tomcat service status	 
    		 inputReader = new InputStreamReader(tomcatProcess.getInputStream());
    		 BufferedReader bufferedReader= new BufferedReader(inputReader);
    		 while((line=bufferedReader.readLine())!=null && status.length==0){
                line=line.trim();
                if(line.toLowerCase().indexOf("state")>=0){ 
                	status=line.split(":");
                }
             }
//             if a tomcat service is running
             if(status.length>0 && status[status.length-1].trim().startsWith("4")){
            	 tomcatlabel.setIcon(new ImageIcon(getClass().getResource(starticon)));
                 tomcatStarted=true;
             }else{
//             if a tomcat service is not running
             	tomcatlabel.setIcon(new ImageIcon(getClass().getResource(stopicon)));
                tomcatStarted=false;
             }
             bufferedReader.close();
             inputReader.close();
             tomcatProcess.waitFor();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    public void run(){
    	try{
//    		start mode
    		if(mode==1){
    			Process mysqlProcess=Runtime.getRuntime().exec("net start "+mysqlservicename);
    			mysqlProcess.waitFor();
    			// An exit code of 0 shows the start icon at once, but the checkMysql call right
    			// after replaces it with the state sc reports.
    			if(mysqlProcess.exitValue()==0){
    				mysqllabel.setIcon(new ImageIcon(getClass().getResource(starticon)));
    			}
    			checkMysql();
    			// Tomcat is started only after the MySQL command has finished, and in stop mode it
    			// is likewise stopped after MySQL.
    			Process tomcatProcess=Runtime.getRuntime().exec("net start "+tomcatversion);
    			tomcatProcess.waitFor();
    			if(tomcatProcess.exitValue()==0){
    				tomcatlabel.setIcon(new ImageIcon(getClass().getResource(starticon)));
    			}
    			checkTomcat();
    		}else{//stop mode
    			Process mysqlProcess=Runtime.getRuntime().exec("net stop "+mysqlservicename);
    			mysqlProcess.waitFor();
    			if(mysqlProcess.exitValue()==0){
                    mysqllabel.setIcon(new ImageIcon(getClass().getResource(stopicon)));
                }
                checkMysql();
    			Process tomcatProcess=Runtime.getRuntime().exec("net stop "+tomcatversion);
    			tomcatProcess.waitFor();
    			if(tomcatProcess.exitValue()==0){
                    tomcatlabel.setIcon(new ImageIcon(getClass().getResource(stopicon)));
                }
    			checkTomcat();
    		}
//    		update the start button to match the service states
    		if(tomcatStarted&&mysqlStarted){
                startButton.setText("SHUTDOWN");
                startButton.setIcon(new ImageIcon(getClass().getResource(stopicon)));
            }else{
            	startButton.setText("RESTART");
                startButton.setIcon(new ImageIcon(getClass().getResource(starticon)));
            }
            // If any command throws, the empty catch skips this whole block, so the button keeps
            // its earlier text and enabled state.
            startButton.setEnabled(true);
    	}catch(Exception e){}
    }


}
