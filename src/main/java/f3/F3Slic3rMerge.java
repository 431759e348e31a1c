/*
 * Builds one ini profile by writing a base file, then every .ini file from the print and filament
 * folders, each under a generated section header. Paths are relative to the working directory, and
 * a missing folder or a read error stops the process with exit code 1.
 */
package f3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 * This program merges all the F3Slic3r fragments into one ini file.
 */
public class F3Slic3rMerge{
	private final static String NL = "\r\n";
	private final static byte[] NLB = NL.getBytes();
	
	public static void main(String[] args) throws Exception {
		System.out.println("Starting merge.");
		String outputFileName =			"../resources/profiles/F3Slic3r.ini"; 
		String baseFileName 	=	"F3Slic3rBASE.ini";

		String base 			= readFile(baseFileName);
		String prints			= combineFolder("print");		
		String filament			= combineFolder("filament");
		
		
		FileOutputStream file = new FileOutputStream(outputFileName);
		file.write(base.getBytes());
		// The base content is trimmed, so this line break ends its last line; each section that
		// follows starts with its own blank line.
		file.write(NLB);
		file.write(prints.getBytes());
		file.write(filament.getBytes());
		file.close();
		System.out.println("Merge done: " + outputFileName);
	}

	private static String combineFolder(String folderName) {
		StringBuffer buf=new StringBuffer();
		File dir = new File(folderName);
		if( !dir.exists() || !dir.isDirectory() ){
			System.out.println("Folder:"+ folderName + " not found. Aborting");
			System.exit(1);
		}
		File[] files = dir.listFiles();
		// Files are taken in whatever order listFiles returns.
		for (File f : files) {
			if(f.getName().toLowerCase().endsWith(".ini")){
				String postfix = "";
				// Folder names starting with "fil" get a suffix, so filament/PLA.ini becomes the
				// header [filament:PLAPreset].
				if(folderName.startsWith("fil"))postfix = "Preset";
				// Drops the four characters of the extension, which was matched case-insensitively
				// above.
				String nameWithoutIni = f.getName().substring(0, f.getName().length() - 4);
				buf.append(NL);
				buf.append(NL);
				buf.append("[" + folderName + ":" + nameWithoutIni + postfix + "]" + NL);
				String iniPath = folderName +File.separator+f.getName();
				buf.append( readFile(iniPath));
			}
		}
		return buf.toString();
	}

	private static String readFile(String fileName) {
		FileInputStream fis =null;
	    byte[] buffer = new byte[10];
	    ByteArrayOutputStream content = new ByteArrayOutputStream();
	    int n;
	    try{
			fis = new FileInputStream(fileName);
		    while ((n = fis.read(buffer)) != -1) {
		        content.write(buffer, 0, n);
		    }
		    fis.close();
	    }catch(IOException e){
	    	e.printStackTrace();
	    	System.exit(1);
	    }finally {
	    	if (fis!=null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    }
	    // Trimming lets the callers control all spacing around each fragment.
	    return content.toString().trim();
	}
}
