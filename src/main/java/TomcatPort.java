import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

//Change tomcat port that specify from user with tomcat service; a failure is thrown on, for the caller to report
public class TomcatPort implements Runnable{
	protected String path="";
	protected int newport=8080;
	protected String tomcatversion="tomcat5";
	protected String tomcatpath=File.separator+"Tomcat5.5";
	TomcatPort(String path,int newport){
		this.path=path;
		this.newport=newport;
	}
	public void run(){
		try{
//			first stop tomcat service and mysql service.
			
			Process tomcatProcess=Runtime.getRuntime().exec("net stop "+tomcatversion);
			// Each stop is awaited so both services are down before server.xml is replaced.
			tomcatProcess.waitFor();
			Process mysqlProcess=Runtime.getRuntime().exec("net stop myblast_mysql");
			mysqlProcess.waitFor();
			//read tomcat specified location server.xml file contents
			File file=new File(path+tomcatpath+File.separator+"conf"+File.separator+"server.xml");
			BufferedReader reader=null;
			String line=null;
			Boolean isFound=false;
			
			// Without server.xml nothing is rewritten, though both services stay stopped.
			if(file.exists()){
//              rename to server_old.xml  from server.xml
//				change tomcat port in iterator way.
				
//				server.xml->server_old.xml
				File newfile=new File(path+tomcatpath+File.separator+"conf"+File.separator+"server_old.xml");
				// The original is kept as server_old.xml and read back from there; an existing
				// backup is overwritten.
				Files.move(file.toPath(), newfile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				FileReader fr=null;
				FileWriter fw=null;
				BufferedWriter out=null;
				try{
//					server.xml 
                fw=new FileWriter(file);
                out=new BufferedWriter(fw);
//                	write buffered line from server_old.xml stream
//                	server_old.xml
                fr=new FileReader(newfile);
                reader=new BufferedReader(fr);
                while((line=reader.readLine())!=null){
//                	trim surrounding whitespace from each line
                	line=line.trim();
                	
                	// Only the first line containing port= after this marker comment is rewritten;
                	// isFound is then cleared, so later connectors keep their ports. A port= at
                	// the very start of a line does not match.
                	if(line.toLowerCase().indexOf("define a non-ssl")>=0){
                		isFound=true;
                		out.write(line+"\n");
                	}else if(isFound){
//                		modify string to change port in specified location in server.xml file.
                		if(line.indexOf("port=")>0){
                			// Example: with newport 9090, <Connector port="8080"
                			// protocol="HTTP/1.1" splits into "<Connector " and "8080"
                			// protocol="HTTP/1.1"; the loop from index 1 drops the old value,
                			// giving <Connector port="9090" protocol="HTTP/1.1" .
                			String[] data=line.split("port=");
                			String[] datas=data[1].split(" ");
//                			change a port number
                			out.write(data[0]+"port=\""+Integer.toString(newport)+"\" ");
                			for(int i=1;i<datas.length;i++){
                				out.write(datas[i]+" ");
                			}
                			out.write("\n");
                			isFound=false;
                		}else{
                			out.write(line+"\n");
                		}
                	}else{
                		out.write(line+"\n");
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
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

}
