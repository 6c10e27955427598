/*
 * Serializes a list of form sections into an XML property list and writes it to a given file,
 * replacing any earlier content.
 */
package com.aldadex.kardvask.formView;

import com.dd.plist.NSArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FormPlistCreater {

	private File file;
	private ArrayList<FormSectionObject> formList;
	
	public FormPlistCreater(File file, ArrayList<FormSectionObject> formList) {
		this.file = file;
		this.formList = formList;
	}
	
	public void createAndWritePlistToDisk() throws IOException {
		// Create a plist report
		NSArray rootArray = new NSArray(formList.size());
		for (int i = 0; i < formList.size(); i++) {
			rootArray.setValue(i, formList.get(i).toDictionary());
		}
		
		FileOutputStream fos = new FileOutputStream(file);
		// The finally closes the stream even if the write fails.
		try {
			fos.write(rootArray.toXMLPropertyList().getBytes());
		} finally {
			fos.close();
		}
	}
}
