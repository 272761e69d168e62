/*
 * Stops the MySQL service with a Windows net command, then rewrites my.ini so the port line after
 * short section headers such as [mysqld] and [client] carries the new port. It then stops the
 * Tomcat service and rewrites the url line of its myblast_standalone.xml context file. Each file
 * is first moved to a backup name, then read back line by line and written out, trimmed, under the
 * original name. The constructor supplies the installation root and port that run() reads.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 *  Sets a new mysql port number in my.ini and in the jdbc url of myblast_standalone.xml
 */
public class MysqlPort implements Runnable{
	protected String path = "";
	protected int newport = 3306;
	protected String tomcatversion = "tomcat5";
	/**
	 * Appended directly to path, so with path "C:\app" on Windows the Tomcat folder is
	 * "C:\app\Tomcat5.5".
	 */
	protected String tomcatpath = File.separator+"Tomcat5.5";
	
	/**
	 * constructor, set installation path and new mysql port.
	 * @param path
	 * @param newport
	 */
	MysqlPort(String path, int newport){
		this.path = path;
		this.newport = newport;
		
	}
	
	/**
	 * stop the services and rewrite the config files with the new port;
	 * a failure is thrown on, for the caller to report
	 */
	public void run() {
	    try{
	    	//stop mysql service
	    	Process p2 = Runtime.getRuntime().exec("net stop myblast_mysql"); 
	    	// Waits for the service to stop before my.ini is moved and rewritten.
	    	p2.waitFor();
	    	File file = new File(path + File.separator+"mysql"+File.separator+"my.ini");  
	    	BufferedReader reader = null;
	    	String line = null;
	    	Boolean isFound = false;
	    	if(file.exists()){
	    		File newfile = new File(path + File.separator+"mysql"+File.separator+"my_old.ini");
	    		// REPLACE_EXISTING lets a backup left by an earlier run be overwritten instead of
	    		// failing.
	    		Files.move(file.toPath(), newfile.toPath(), StandardCopyOption.REPLACE_EXISTING);
	    		FileReader fr = null;
	    		FileWriter fw = null;
	    		BufferedWriter out = null; 
	    		try{
	    		fw = new FileWriter(file);
	    		out = new BufferedWriter(fw);
	    		fr = new FileReader(newfile);
	    		reader = new BufferedReader(fr);
	    		while(  (line = reader.readLine()) != null ){
	    			line = line.trim();
	    			// Matches header lines like "[mysqld]": length 8, with the name at index 1,
	    			// which is greater than 0 and under 9.
	    			if( line.indexOf("mysqld")>0 && line.length()<9){
	    				isFound = true;
	    				out.write(line + "\n");
	    			} else if( line.indexOf("client")>0 && line.length()<9){
	    				isFound = true;
	    				out.write(line + "\n");
	    			} else if(isFound && line.toLowerCase().startsWith("port")){
	    				out.write("port=" + Integer.toString(newport) + "\n");
	    				// Clearing the flag means only the first port line after each header is
	    				// replaced.
	    				isFound = false;
	    			}else{
	    				out.write(line + "\n");
	    			}
	    		}	    		
	    		out.flush();
	    		}finally{
	    		if(reader!=null) reader.close();
	    		if(fr!=null) fr.close();
	    		if(out!=null) out.close();
	    		if(fw!=null) fw.close(); 
	    		}
	    	}
	    	// With the default field this runs "net stop tomcat5".
	    	p2 = Runtime.getRuntime().exec("net stop " + tomcatversion);
	    	
	    	//change myblast_standalone.xml (connection url related port)
	    	file = new File(path + tomcatpath + File.separator+"conf"+File.separator+"catalina"+File.separator+"localhost"+File.separator+"myblast_standalone.xml");  
	    	reader = null;
	    	line = null;
	    	if(file.exists()){
	    		File newfile = new File(path + tomcatpath + File.separator+"conf"+File.separator+"catalina"+File.separator+"localhost"+File.separator+"myblast_standalone_old.xml");
	    		Files.move(file.toPath(), newfile.toPath(), StandardCopyOption.REPLACE_EXISTING);
	    		FileReader fr = null;
	    		FileWriter fw = null;
	    		BufferedWriter out = null; 
	    		try{
	    		fw = new FileWriter(file);
	    		out = new BufferedWriter(fw);
	    		fr = new FileReader(newfile);
	    		reader = new BufferedReader(fr);
	    		while(  (line = reader.readLine()) != null ){
	    			line = line.trim();
	    			if(line.toLowerCase().startsWith("url=")){
	    				out.write("url=\"jdbc:mysql://localhost:" + Integer.toString(newport) + "/\" \n");
	    			}else{
	    				out.write(line + "\n");
	    			}
	    		}	    		
	    		out.flush();
	    		}finally{
	    		if(reader!=null) reader.close();
	    		if(fr!=null) fr.close();
	    		if(out!=null) out.close();
	    		if(fw!=null) fw.close(); 
	    		}
	    		// Unlike my_old.ini, the XML backup is removed once the new file is written.
	    		newfile.delete();
	    	}
	    	
	    }
	    catch (Exception e) {
	    	// run() cannot declare checked exceptions, so I/O and interruption errors are wrapped.
	    	throw new RuntimeException(e);
	    }
	}

}
