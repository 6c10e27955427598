package com.aldadex.iim;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
	public static final class permission {
		/**
		 * Permission name is the package name plus .permission.C2D_MESSAGE.
		 */
		public final static java.lang.String C2D_MESSAGE = "com.aldadex.iim.permission.C2D_MESSAGE";
	}
}
