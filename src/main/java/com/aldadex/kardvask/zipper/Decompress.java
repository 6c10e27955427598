package com.aldadex.kardvask.zipper;

import com.aldadex.kardvask.global.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a file into a folder on its own thread. Each entry is written under its bare name, since
 * the callers look the files up by name in the storage folder.
 */
public class Decompress extends Thread {
	private String zipFile;
	private String location;
	private Global appState;

	public Decompress(String zipFile, String location, Global appState) {
		this.zipFile = zipFile;
		this.location = location;
		this.appState = appState;
	}

	public void run() {
		byte[] buffer = new byte[8192];
		try {
			ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry ze;
			while ((ze = zin.getNextEntry()) != null) {
				if (ze.isDirectory())
					continue;
				File out = new File(location, new File(ze.getName()).getName());
				FileOutputStream fout = new FileOutputStream(out);
				int n;
				while ((n = zin.read(buffer)) != -1)
					fout.write(buffer, 0, n);
				fout.close();
				zin.closeEntry();
			}
			zin.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
