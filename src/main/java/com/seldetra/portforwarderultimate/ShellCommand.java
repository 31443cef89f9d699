/*
 * Wraps one process run for the server code. create turns a list of lines into a script file and a
 * ShellCommand that runs it, and execute runs the command to the end and fills exitCode and
 * output, which callers read after it returns.
 */
package com.seldetra.portforwarderultimate;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

/**
 * Runs one command and keeps its exit code and its output (stdout and stderr in one text).
 * A command that holds a single element is split on whitespace, so {"sh FILE"} runs sh with FILE.
 */
public final class ShellCommand {
	String[] command;
	String tag;
	/**
	 * Overwritten by every execute, together with output.
	 */
	public int exitCode = 0;
	public String output = "";

	public ShellCommand(String[] command, String tag) {
		this.command = command;
		this.tag = tag;
	}

	/**
	 * Writes the lines as a script, one command a line, and returns the command that runs it:
	 * through su when superUser is set, else through sh.
	 */
	public static ShellCommand create(String scriptPath, String[] lines, boolean superUser) throws IOException {
		// The file at scriptPath is overwritten each time, so a second create with the same path
		// replaces the first script.
		PrintWriter printwriter = new PrintWriter(new BufferedWriter(new FileWriter(scriptPath)));
		for (String line : lines)
			printwriter.println(line);
		printwriter.flush();
		printwriter.close();
		if (superUser)
			return new ShellCommand(new String[]{"su", "-c", "sh " + scriptPath}, "scriptSU");
		// Without su the whole line is one element, which execute splits into sh and the path; the
		// path must therefore hold no whitespace.
		return new ShellCommand(new String[]{"sh " + scriptPath}, "scriptNOSU");
	}

	/**
	 * Returns null when the command ran (whatever its exit code), or the error text when it could
	 * not be started; the exit code is then 127, as a shell gives for a command it cannot find.
	 */
	public String execute() {
		String[] cmd = command;
		// Example: {"sh /data/x.sh"} becomes {"sh", "/data/x.sh"}, while the three-element su form
		// is passed as is, so "sh " plus the path stays one argument to su -c.
		if (command.length == 1)
			cmd = command[0].trim().split("\\s+");
		try {
			ProcessBuilder builder = new ProcessBuilder(cmd);
			// One stream for both, read to its end, so a full stderr pipe cannot block the command.
			builder.redirectErrorStream(true);
			Process process = builder.start();
			// Closing stdin gives the command end-of-file at once, so one that reads input does
			// not wait for it.
			process.getOutputStream().close();
			InputStream in = process.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			in.close();
			// waitFor comes only after the output has been drained, so the process never waits on
			// a full pipe while this thread waits on the process.
			exitCode = process.waitFor();
			output = out.toString().trim();
			Log.i("PORTFORWARDER", tag + ": exit code " + exitCode);
			return null;
		} catch (Exception e) {
			// No process ran, so the exit code is set by hand, and output is cleared so a value
			// from an earlier run is not left behind.
			exitCode = 127;
			output = "";
			return e.getMessage();
		}
	}
}
