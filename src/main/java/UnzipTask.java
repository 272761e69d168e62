/*
 * Decompresses the .gz file of each selected table row into ftpdir, reporting progress through
 * column 4 of the table model, the message area, the progress bar and the three stage labels.
 * run() walks the selection and calls ungz() once per non-empty name. ungz() sets step2 after a
 * full decompression, and run() reads it at the end. If at least one file finished and skip was
 * never set, the progress bar is reset and parent.startUpload() begins the next stage.
 */
import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.GZIPInputStream;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

// FTP uploading
//     |
//     |
//     |-----realtime unzip *.gz(making target.fasta)(this class)
//     |
//     |
// creating formatDB *.phr,*.pin,*.psq
//	  
public class UnzipTask implements Runnable{
	JTable jTable1;
	JTextArea message;
	/**
	 * Checked before each row and after each 2048-byte read, so setting it stops work mid-file and
	 * also prevents startUpload().
	 */
	boolean skip=false;// true->stop process
	JProgressBar progressbar;
	DefaultTableModel model;
	String ftpdir; 
	JLabel tunzip,tformatdb,tdone;
	FTPDataDialog parent;
	UnzipTask(FTPDataDialog parent,JTable jTable1,JTextArea message,JProgressBar progressbar,JLabel tunzip,JLabel tformatdb,JLabel tdone,DefaultTableModel model,String ftpdir){
		this.jTable1=jTable1;
		this.message=message;
		this.progressbar=progressbar;
		this.model=model;
		this.ftpdir=ftpdir;
		this.tunzip=tunzip;
		this.tformatdb=tformatdb;
		this.tdone=tdone;
		this.parent=parent;
	}
	/**
	 * Once set, it stays true, so a single success among failed rows is enough to trigger the next
	 * stage.
	 */
	boolean step2=false;
	public void run(){
		tunzip.setForeground(new Color(	0xFF, 0x99, 0x33));
		tformatdb.setForeground(Color.BLACK);
		tdone.setForeground(Color.BLACK);
		progressbar.setStringPainted(false);
		progressbar.setVisible(true);
		progressbar.setIndeterminate(true);
		int[] selected=jTable1.getSelectedRows();
		for (int i = 0; i <selected.length; i++) {
			if(!skip){
				// Selection indices are in view order; converting them reads the right model row
				// when the table is sorted or filtered.
				int modelrow=jTable1.convertRowIndexToModel(selected[i]);
				String filename=(String)model.getValueAt(modelrow,0);
				
				if(filename.length()>0){
					model.setValueAt("Start!(Unzip)", modelrow,4);
					message.append("Start to unzip "+ftpdir+filename+"...");
					// The caret goes to the end so the area stays scrolled to the newest line; the
					// append just before keeps length()-1 non-negative.
					message.setCaretPosition(message.getText().length()-1);
					String status=this.ungz(filename);
					model.setValueAt(status, modelrow,4);
				}else{
					new File(ftpdir+filename).delete();
					model.setValueAt("Error!(Unzip)", modelrow,4);
					message.append("Error!"+filename+" is empty.delete it.\n");
					message.setCaretPosition(message.getText().length()-1);
				}
			}
		}
		if(step2&&!skip){
			progressbar.setValue(progressbar.getMinimum());
	    	progressbar.setIndeterminate(false);
	    	parent.startUpload();
		}
	}
	
	protected String ungz(String srcgz){
    	String status="";
    	try{
//    		target directory location
    		String targetDir=ftpdir;
    		int BUFFER=2048;
    		if (!targetDir.endsWith(File.separator)) {
    			targetDir+=File.separator;
    		}
    		File gzfile=new File(ftpdir+srcgz);
//    		decompress a file
    		if(gzfile.length()>0){
    			FileInputStream fin = new FileInputStream(gzfile);
            	BufferedInputStream in = new BufferedInputStream(fin);
//            	target file path (source name without the ".gz" suffix)
            	FileOutputStream out = new FileOutputStream(targetDir +srcgz.substring(0,srcgz.length()-3));
            	try{
//            	decorating a target file written from gz contents
            	GZIPInputStream gzIn = new GZIPInputStream(in);
            	byte[] data = new byte[BUFFER];
            	int n = 0;
//            	copy from decompressed contents
            	while(((n=gzIn.read(data))!=-1) && !skip){
            		out.write(data,0,n);
            	}
            	gzIn.close();
            	}finally{
            	out.close();
            	in.close();
            	}
            	//if this process finishes successly
            	if(!skip){
            		status="Done!(Unzip)";
            		step2=true;
            		message.append(gzfile+" Unzip Done!\n");
					message.setCaretPosition(message.getText().length()-1);
            	}
    		}else{
    			gzfile.delete();
    			status="Error!(Unzip)";
    			message.append("Error!"+srcgz+" is empty.delete it.\n");
    		}
    		gzfile=null;
    	}catch(Exception e){
    		status="Error!(Unzip)";
    		message.append("Error!"+e.toString()+"\n");
    		// Any failure also checks free disk space, since a full disk is one way the write can
    		// fail.
    		if(checkSize()){
    			message.append("Warning! Disk free space less then 50M.\n");	
    		}
			message.setCaretPosition(message.getText().length()-1);
			progressbar.setValue(progressbar.getMinimum());
        	progressbar.setIndeterminate(false);
    	}
    	return status;
	}
	protected boolean checkSize(){
		boolean warning=false;
		// Integer division turns bytes into whole MiB, so 52,428,799 bytes gives 49 and raises the
		// warning.
		if((new File(ftpdir).getFreeSpace()/1048576)<50){
			warning=true;
		}
		return warning;
	}
}
