package com.hp.eprint.ppl.client.util;

import com.hp.eprint.ppl.client.data.hpac.HPACFile;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HPACParser extends DefaultHandler {
    
	/**
	 * Static, so every parser instance shares one list. Each "Files" start replaces it.
	 */
	public static ArrayList<HPACFile> mJobList = null;
    
    HPACFile tmpFile;
    String tmpValue;

    public HPACParser(){};
    
    public ArrayList<HPACFile> getJobList(){
        return mJobList;
    }
    

    
    @Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		tmpValue = "";
		// Start tags match case-sensitively, while endElement matches case-insensitively.
		if (localName.equals("Files"))
			mJobList = new ArrayList<HPACFile>();
		
		else if (localName.equals("File"))
			tmpFile = new HPACFile();
		
	}
    
    @Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		//ELEMENT FILE
		if (localName.equalsIgnoreCase("File")) {
			// Needs a prior "Files" start, or the list is still null.
			mJobList.add(tmpFile);
		}
		
		//FILE ATTRIBUTES
		else if (localName.equalsIgnoreCase("Guid")) {
			tmpFile.setGuid(tmpValue);
		}
		else if (localName.equalsIgnoreCase("JobName")) {
			tmpFile.setJobName(tmpValue);
		}
		else if (localName.equalsIgnoreCase("ApplicationName")) {
			tmpFile.setApplicationName(tmpValue);
		}
		else if (localName.equalsIgnoreCase("TotalPages")) {
			tmpFile.setTotalPages(parseIntOrNull(tmpValue));
		}
		else if (localName.equalsIgnoreCase("Size")) {
			tmpFile.setSize(parseIntOrNull(tmpValue));
		}
		else if (localName.equalsIgnoreCase("SubmittedDate")) {
			tmpFile.setSubmittedDate(tmpValue);
		}
	}

    // Parses element text as an integer; null when it is not a number
    private static Integer parseIntOrNull(String value) {
		try {
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
 
    @Override
	public void characters(char[] ch, int start, int length) throws SAXException {
 
		// The text may come in several callbacks; each is added to what startElement reset.
		// endElement reads it when the enclosing tag closes.
		tmpValue += new String(ch, start, length);
	}

}
