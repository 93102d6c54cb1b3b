/*
 * A static, mutable flag shared by the whole process, with no synchronization.
 */
package com.startapp.android.publish;

/**
 * Whether an AppWallActivity is on screen now.
 */
public class AppState {
	public static boolean visible = false;
}
