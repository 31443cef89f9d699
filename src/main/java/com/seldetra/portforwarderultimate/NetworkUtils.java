/*
 * Static helpers for saving and loading the server list, preparing iptables, formatting logs and
 * reading network state. saveAllData and loadAllData both pick the DataAllFiles path from the
 * "savesettingstosd" preference, so a file written under one setting is not found after the
 * setting changes. serialize and deserialize carry the ServerList to and from bytes. checkIptables
 * calls extractIptables to place the bundled binary at DataAccess's iptablesPath, then records in
 * the shared DataAccess.useSystemIptables flag which binary later commands should use. The Wi-Fi
 * helpers read the platform WifiManager and throw on a null context.
 */
package com.seldetra.portforwarderultimate;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

@SuppressWarnings("rawtypes") public final class NetworkUtils {

	// the classes a saved server list is made of; deserialize reads no other
	private static final List<String> SAVED_CLASSES = Arrays.asList(ServerList.class.getName(), ServerConfig.class.getName(), ForwardRule.class.getName(), ArrayList.class.getName());

	/**
	 * Any stream or class error returns null. A class outside SAVED_CLASSES makes resolveClass
	 * throw InvalidClassException, which is an IOException, so that case also ends as null rather
	 * than reaching the caller.
	 */
	private static Object deserialize(byte[] _d) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(_d)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!SAVED_CLASSES.contains(desc.getName()))
						throw new InvalidClassException(desc.getName(), "not allowed in the saved data");
					return super.resolveClass(desc);
				}
			};
			Object object = ois.readObject();
			ois.close();
			return object;
		} catch (ClassNotFoundException cnfe) {
			return null;
		} catch (IOException ioe) {
			return null;
		}
	}
	
	/**
	 * Builds one text block from log entries, each a HashMap of string fields. The entries are
	 * listed in reverse of the given order, working on a copy so the caller's list keeps its
	 * order. Every entry adds a leading newline, so a non-empty result starts with a newline and
	 * an empty list gives an empty string.
	 */
	public static String formatLog(ArrayList _data)
	{
		String ff = "";
		
		ArrayList _data_new = new ArrayList(_data);
		Collections.reverse(_data_new);
		
		for (Iterator iterator = _data_new.iterator(); iterator.hasNext();) {
			HashMap _cur = (HashMap)iterator.next();
			
			long _time = 0;
			try {
				// A missing or non-numeric time leaves 0, which formats as the epoch in the
				// device's time zone.
				_time = Long.parseLong( (String) _cur.get("time") );
			} catch (Exception e) {
			}
			
			String _server_name = (String) _cur.get("server_name");
			String _connection_ip = (String) _cur.get("connection_ip");
			String _data_type = (String) _cur.get("data_type");
			String _data_message = (String) _cur.get("data_message");
			
			SimpleDateFormat _date_full_show = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String l_date = _date_full_show.format(_time);

			String l_dat = "";
			// The line reads "date [server] - message", with "ip - " inserted before the message
			// when connection_ip is non-empty; connection_ip and data_type must not be null or
			// equals throws.
			if(_connection_ip.equals("")) l_dat = l_date + " ["+_server_name+"] - "+_data_message;
			else l_dat = l_date + " ["+_server_name+"] - "+_connection_ip+" - "+_data_message;

			// Entries of type error or error_stop get ** on both sides so they stand out in the
			// log.
			if(_data_type.equals("error") || _data_type.equals("error_stop")) l_dat = "**" + l_dat + "**";

			ff += "\n"+l_dat;
        }
		
		return ff;
	}

	/**
	 * Takes the lowest byte first, the order WifiInfo uses for its int: 0x04030201 becomes the
	 * bytes 1, 2, 3, 4.
	 */
	private static InetAddress intToAddress(int address) {
		byte[] ret = new byte[4];
		for(int i = 0; i < 4; ++i) ret[i] = (byte)(address >> (i * 8));
		InetAddress ia = null;
		try { ia = InetAddress.getByAddress(ret); }
		catch (UnknownHostException e) {}
		return ia;
	}

	/**
	 * The dialog is not cancelable, so Back does not close it; only the OK button closes it, and
	 * its listener adds nothing to the default dismissal.
	 */
	public static void showMessageDialog(Context _ctx, String _t, String _m)
	{
		AlertDialog ad = new AlertDialog.Builder(_ctx).setTitle(_t).setMessage(_m).setPositiveButton(android.R.string.ok, new EmptyClickListener()).setCancelable(false).create();
		ad.show();
	}
	
	/**
	 * Deletes every file ending in .sh directly inside DataAccess's filesPath. A missing directory
	 * or any failure is swallowed, and the result is always true.
	 */
	public static boolean deleteShellScripts() {
		try {
			DataAccess globalConfig = DataAccess.getInstance();
			File dir = new File(globalConfig.filesPath);
			File[] files = dir.listFiles();
			for (File file: files) {
				if (file.getName().endsWith(".sh")) {
					try { file.delete(); } catch (Exception e) {}
				}
			}
		} catch (Exception e) {}
	    return true;
	}
	
	/**
	 * Returns true when either the bundled binary or the system iptables runs, with
	 * useSystemIptables set to say which. When neither runs it sets the flag false and returns
	 * false. When an exception or error is thrown it returns false and leaves the flag as it was.
	 */
	public static boolean checkIptables(Context ctx) {
		Log.i("PORTFORWARDER", "IPTables: checking...");
		DataAccess globalConfig = DataAccess.getInstance();
		String fileLocal = globalConfig.iptablesPath;
		File f = new File(fileLocal);
		if(!f.isFile()) extractIptables(ctx);
		Log.i("PORTFORWARDER", "IPTables: found, loading...");
		
		try {
			Log.i("PORTFORWARDER", "IPTables: chmodding...");
			
			// The copy written by extractIptables has no execute bit, so mode 755 must be set
			// before it can be run.
			new ShellCommand(new String[]{"chmod", "755", DataAccess.getInstance().iptablesPath}, "chmod").execute();
			
   			// Runs the binary with no arguments only to see whether it starts; the exit code, not
   			// the output, decides the path.
   			ShellCommand s1 = new ShellCommand(new String[]{DataAccess.getInstance().iptablesPath}, "check1");
   			Log.i("PORTFORWARDER", "IPTables 1B: done ("+s1.execute()+") ("+s1.exitCode+") ("+s1.output+")...");
   			// exit codes above 125 mean the binary could not be run, so fall back to the system iptables
   			if(s1.exitCode>125)
   			{
   				// The bare name iptables targets the device's own binary instead of the bundled
   				// path.
   				ShellCommand s2 = new ShellCommand(new String[]{"iptables"}, "check1");
   				Log.i("PORTFORWARDER", "IPTables 2B: done ("+s2.execute()+") ("+s2.exitCode+") ("+s2.output+")...");
   				if(s2.exitCode>125)
   				{
   					DataAccess.getInstance().useSystemIptables = false;
   					return false;
   				}
   				DataAccess.getInstance().useSystemIptables = true;
   	   			return true;
   			}
   			DataAccess.getInstance().useSystemIptables = false;
   			return true;
		} catch (Exception e) {
			Log.i("PORTFORWARDER", "IPTables: error 3, "+e.getMessage());
		} catch (Error e) {
			Log.i("PORTFORWARDER", "IPTables: error 4, "+e.getMessage());
		}
	    return false;
	}
	
	/**
	 * Serializes the whole server list to DataAllFiles in the directory chosen by the
	 * savesettingstosd preference, creating missing parent directories first. It always returns
	 * true, whatever the write does.
	 */
	public static boolean saveAllData(Context ctx, ServerList profiles) {
		File FileSaveLocation = null;
		PreferenceStore settings;
		settings = new PreferenceStore(ctx);
		if (settings.getBoolean("savesettingstosd", false))
			FileSaveLocation = new File(getSdDataDir(ctx)+"DataAllFiles");
		else
			FileSaveLocation = new File(getInternalDataDir(ctx)+"DataAllFiles");
		
		if (!FileSaveLocation.exists()) {
			File parent = FileSaveLocation.getParentFile();
			if (!parent.exists())
				parent.mkdirs();
		}
		
		FileUtils.writeFile(FileSaveLocation, serialize(profiles));
    	
		return true;
	}

    /**
     * True only if the path exists and this process may write to it; a SecurityException counts as
     * not writable.
     */
    public static boolean isWritable(String path) {
      boolean isWriteable = false;
      try {
     File directory = new File(path);
     isWriteable = directory.canWrite();
       } catch (SecurityException e) {
       }
      return isWriteable; 
       }
	
	/**
	 * Returns null if writing fails, for example when an object in the graph is not Serializable.
	 */
	private static byte[] serialize(Object obj) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
		    ObjectOutput os = new ObjectOutputStream(out);
		    os.writeObject(obj);
		    os.close();
		    
		    return out.toByteArray();
		} catch (IOException ioe) {}
	    
		return null;
	}
	
	/**
	 * Tokens left empty by a leading or doubled delimiter are dropped, but the text after the last
	 * delimiter is always added, even when empty. For example, "a,,b," split on "," gives
	 * {"a","b",""}, and ",a" gives {"a"}. A null string returns an empty array.
	 */
	public static String[] split(String string, String delimiter) {  // Split string in tokens with designed delimiter
		try
		{
			Vector tokens = new Vector();
			int start = 0;
			int end = 0;
			end = string.indexOf(delimiter);

			while (end != -1) {
				if(end>start)
					tokens.addElement(new String(string.substring(start, end)));
				start = end + delimiter.length();
				end = string.indexOf(delimiter, start);
			}
			tokens.addElement(new String(string.substring(start, string.length())));

			String tkns[] = new String[tokens.size()];
			for(int i = 0; i < tokens.size(); i++)
				tkns[i] = tokens.elementAt(i).toString();

			return tkns;
		}
		catch (Exception e)
		{
		}
		return new String[]{};
	}
	
	/**
	 * Builds a 20-character id from digits and uppercase letters, drawing each character from a
	 * Random created for this call.
	 */
	public static String generateRandomId() {
		Random generator = new Random();
		String CHAR_SEQUENCE = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		int CHAR_SEQUENCE_lenght = CHAR_SEQUENCE.length();
    	int SECRET_LENGTH = 20;
		StringBuilder sb = new StringBuilder(SECRET_LENGTH);
		for (int i = SECRET_LENGTH; i > 0; i--)
			sb.append(CHAR_SEQUENCE.charAt(generator.nextInt(CHAR_SEQUENCE_lenght)));
		return sb.toString();
	}

	/**
	 * Copies the iptables_armv5 raw resource to iptablesPath in 1 KB chunks, but only when no file
	 * is there yet. Returns true if the file already existed or the copy finished, and false after
	 * cleaning up a failed copy.
	 */
	public static boolean extractIptables(Context ctx) {
		Log.i("PORTFORWARDER", "IPTables: checking...");
		
		DataAccess globalConfig = DataAccess.getInstance();
		String fileLocal = globalConfig.iptablesPath;
		File f = new File(fileLocal);
		if(!f.isFile())
		{
			FileOutputStream f_temp = null;
			InputStream in = null;
			try
	   		{
				Log.i("PORTFORWARDER", "IPTables: not found, copying...");
				f_temp = new FileOutputStream(fileLocal);
				in = ctx.getResources().openRawResource(R.raw.iptables_armv5);
				  
				byte[] buffer = new byte[1024];
				int len1 = 0;

				while ( (len1 = in.read(buffer)) > 0 ){
					f_temp.write(buffer,0,len1);
				}
				f_temp.flush();
				f_temp.close();  
				in.close();
				Log.i("PORTFORWARDER", "IPTables: saved in \""+fileLocal+"\"...");
				return true;
	   		}
			catch (Exception e)
			{
				Log.i("PORTFORWARDER", "IPTables: error 1, "+e.getMessage());
			}
			catch (Error e)
			{
				Log.i("PORTFORWARDER", "IPTables: error 2, "+e.getMessage());
			}
			// a partial copy must not pass later checks as the binary
			try { f_temp.close(); } catch (Exception e) {}
			try { in.close(); } catch (Exception e) {}
			f.delete();
			return false;
		}
		return true;
	}
    
    /**
     * Lists every address of every interface, one per line, as "IPv4: addr" or "IPv6: [addr]"; an
     * address containing a colon is taken as IPv6 and bracketed. Returns "error" when nothing was
     * collected, including when listing the interfaces throws before any address is added.
     */
    public static String getLocalIpAddresses() {
    	String alladresses = "";
        try {
		    for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		        NetworkInterface intf = (NetworkInterface) en.nextElement();
		        for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
		            InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
		            String addr = inetAddress.getHostAddress().toString();
		            if (addr.contains(":")) {
		            	addr = "["+addr+"]";
		            	alladresses = alladresses + "IPv6: "+addr+"\n";
		            } else {
		            	alladresses = alladresses + "IPv4: "+addr+"\n";
		            }
		        }
		    }
		} catch (SocketException ex) {
		}
		if (alladresses.equals(""))
			return "error";
		return alladresses;
	}
    
  /**
   * Returns null when Wi-Fi is off, or when the reported address is 0, meaning none is assigned;
   * otherwise intToAddress converts the int.
   */
  public static InetAddress getWifiIpAddress(Context globalContext) {
  	if (globalContext == null) {
  		throw new NullPointerException("Global context is null");
  	}
  	WifiManager wifiMgr = (WifiManager) globalContext.getSystemService(Context.WIFI_SERVICE);
  	if (isWifiEnabled(globalContext)) {
	  WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
	  int ip = wifiInfo.getIpAddress();
	  return ip == 0 ? null : intToAddress(ip);
	} else {
	  return null;	
	}
  }

  /**
   * The connected network's name without the quotes the platform puts around a name it can read
   * as text, or null when not connected (the platform then gives a placeholder).
   */
  public static String getWifiSsid(Context ctx) {
    String ssid = ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
    // The length check keeps a lone quote character from being cut down to an empty name.
    if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
      ssid = ssid.substring(1, ssid.length() - 1);
    return "<unknown ssid>".equals(ssid) ? null : ssid;
  }

  public static boolean isWifiEnabled(Context globalContext) {
  	if (globalContext == null) {
  		throw new NullPointerException("Global context is null");
  	}
    WifiManager wifiMgr = (WifiManager) globalContext.getSystemService(Context.WIFI_SERVICE);
  	return wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED; // Wifi adapter is ON
  }

  /**
   * Looks for a running service whose class name is the package_name string resource plus
   * ".serviceAll"; the Integer.MAX_VALUE limit asks for every running service.
   */
  public static boolean isServiceRunning(Context ctx) {
      ActivityManager manager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
      for (ActivityManager.RunningServiceInfo service: manager.getRunningServices(Integer.MAX_VALUE)) {
          if ((ctx.getResources().getString(R.string.package_name)+".serviceAll").equals(service.service.getClassName())) {
              return true;
          }
      }
      return false;
  }
	
	/**
	 * Reads the list written by saveAllData from the same preference-chosen path. A missing, empty
	 * or unreadable file, or one holding anything but a ServerList, yields a new ServerList.
	 */
	static public ServerList loadAllData(Context ctx) {
		File FileSaveLocation = null;
		PreferenceStore settings;
		settings = new PreferenceStore(ctx);
		if (settings.getBoolean("savesettingstosd", false))
			FileSaveLocation = new File(getSdDataDir(ctx)+"DataAllFiles");
		else
			FileSaveLocation = new File(getInternalDataDir(ctx)+"DataAllFiles");
		
		if (!FileSaveLocation.exists())
			return new ServerList();
		
		byte[] data = FileUtils.readFile(FileSaveLocation);
		if (data.length == 0)
			return new ServerList();
		
		// deserialize returns null on failure, and null fails instanceof, so bad data falls to the
		// else branch.
		if (deserialize(data) instanceof ServerList)
    	{
			return (ServerList) deserialize(data);
    	} else {
    		return new ServerList();
    	}
	}
	
	static private String getInternalDataDir(Context ctx) {
        return ctx.getFilesDir()+"/";
    }

	/**
	 * The folder name is app_name with spaces and hyphens removed, so "My App-1" becomes "MyApp1".
	 */
	static private String getSdDataDir(Context ctx) {
        String appName = ctx.getResources().getString(R.string.app_name).replace(" ", "").replace("-", "");
        return Environment.getExternalStorageDirectory() + "/" + appName+"/";
    }
	
}
