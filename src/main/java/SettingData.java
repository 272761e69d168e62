import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

//Save, load, and manage configuration file for this program
public class SettingData {
	File file;
	public static String mysqldefault="3306";
	public static String tomcatdefault="8080";
	public static String backupdefault="c:\\";
	protected String myblast="",mysql="",tomcat="",backup="";
	SettingData(String path){
		try{
			//check exists a configuration file.
			if(path.length()>0){
				file=new File(path+File.separator+"bin"+File.separator+"myblast.cfg");
			}else{
				file=new File("myblast.cfg");
			}
			if(file.exists()){
				String lines[];
				String line=null;
				//read lines from a file contents
				FileReader fr = new FileReader(file);
		        BufferedReader reader = new BufferedReader(fr);
		        while((line=reader.readLine())!=null){
//		        	check values from a configuration file contents
		            line=line.trim();
		            if(line.toLowerCase().startsWith("myblast")){
		            	lines=line.split("=");
		            	if(lines.length>1){
		            		myblast=lines[1].trim();
		            	}
		            }
		            if(line.toLowerCase().startsWith("mysql_port")){
		            	lines=line.split("=");
		            	if(lines.length>1){
		            		mysql=lines[1].trim();
		            	}
		            }
		            if(line.toLowerCase().startsWith("tomcat_port")){
		            	lines=line.split("=");
		            	if(lines.length>1){
		            		tomcat=lines[1].trim();
		            	}
		            }
		            if(line.toLowerCase().startsWith("backup")){
		            	lines=line.split("=");
		            	if(lines.length>1){
		            		backup=lines[1].trim();
		            	}
		            }
		        }
		        reader.close();
		        fr.close();
			}
//		    if myblast,mysql,tomcat,backup values are empty,
//          fall back to default values
		    if(myblast.length()<1){
		    	myblast=path;
		    }
		    if(mysql.length()<1){
		    	mysql=mysqldefault;
		    }
		    if(tomcat.length()<1){
		    	tomcat=tomcatdefault;
		    }
		    if(backup.length()<1){
		    	backup=backupdefault;
		    }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public String getMyblast(){//it returns myblast software installed path.
		return this.myblast;
	}
	public String getMysql(){//it returns a mysql port.
		return this.mysql;
	}
	public String getTomcat(){//it returns a tomcat port.
		return this.tomcat;
	}
	public String getBackup(){//it returns backup folder.
		return this.backup;
	}
	public void setMyblast(String myblast){//set myblast path
		this.myblast=myblast;
	}
	public void setMysql(String mysql){//set mysql port
		this.mysql=mysql;
	}
	public void setTomcat(String tomcat){//set tomcat port
		this.tomcat=tomcat;
	}
	public void setBackup(String backup){//set backup folder
		this.backup=backup;
	}
	public void writeFile(){
		try{
			if(file.exists()){
				FileWriter fw=new FileWriter(file);
				BufferedWriter out=new BufferedWriter(fw);
				out.write("myblast="+myblast+"\n");
				out.write("mysql_port="+mysql+"\n");
				out.write("tomcat_port="+tomcat+"\n");
				out.write("backup="+backup+"\n");
				out.flush();
				out.close();
				fw.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
