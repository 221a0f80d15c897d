/*
 * Finds media devices on the local network by trying TCP connections to a fixed list of ports on
 * hosts 1 to 255 that share the first three octets of the local address. scanPorts limits how
 * often a scan can start and first replays known devices from history. It then splits the ports
 * round-robin into three arrays and runs one task per array. Each open port found on port 7000
 * becomes an AirPlay device, and any other open port goes to TcpBasedDiscovery. The static
 * counters portsScanned and portsToBeScanned track progress, and a new scan starts only when they
 * are equal.
 */
package com.dortelix.sdk.utils;

import com.dortelix.compatibility.AsyncTask;
import com.dortelix.sdk.service.airplay.AirDevice;
import com.dortelix.sdk.service.airplay.AirPlayController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortScanner extends AsyncTask<Integer, Integer, Void>{

    /**
     * Shared by all running tasks and changed only through addScanned, which locks on the class as
     * scanPorts does when it resets the count.
     */
    public static int portsScanned = 0;
    public static int portsToBeScanned = 0;
    /**
     * Used for the 900 ms launch limit; stopAll and endCurrentlyRunning also set it, so a stop
     * blocks new launches for the same window.
     */
    private static long lastLaunchTime = 0;
    
    private final static int MAX_PORT_SCANNER_THREADS = 3;   
    private static PortScanner[] currentScanningThreads;

    private static final Class<?> clazz = PortScanner.class;
     
    /**
     * Milliseconds per connection attempt; when nothing answers, one port takes about 255 × (70 +
     * 1 ms sleep) ≈ 18 s.
     */
    final int connectionTimeout = 70;
    
	
	@Override
	protected Void doInBackground(Integer... params) {
	    int i = 0;

	    try {	        
	        Thread.currentThread().setName("Devices | PortScanTask");
	        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        	String myIP = "192.168.0.";
        	
            try{
                Pattern pattern = Pattern.compile("([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3})(\\.[0-9]{1,3})");
                Matcher matcher = pattern.matcher(NetworkUtils.getLocalIpAddress());
                if (matcher.find()) {
                    myIP = matcher.group(1) + ".";
                }
            } catch(NullPointerException ne){
                // With no local address nothing is scanned, but this task's ports are still counted.
                addScanned(countPorts(params, 0));
                return null;
            }

	        
        	for (i=0; i<params.length;i++){
        	    
       	        // Null ends the list: 22 ports in rows of 8 give 8, 7 and 7 ports, so rows 1 and 2
       	        // end in a null.
       	        if (params[i] == null) break;
       	        int currPort = params[i];
       	     
	            for (int j=1; j<=255; j++) {
	                // Besides pacing attempts, the sleep gives an interrupt a point to end the
	                // task through the InterruptedException handler below.
	                Thread.sleep(1);
	                try{
	                    // try to connect to IP on the specified port
	                    InetAddress deviceAddress = InetAddress.getByName(myIP + j);
	                    Socket portSocket = new Socket();	                    
	                    // Succeeds only if a host accepts within the timeout; any failure throws
	                    // and is swallowed, so the host is skipped.
	                    portSocket.connect(new InetSocketAddress(deviceAddress, currPort), connectionTimeout);
	                    LoggerWrap.getLogger(clazz).info("OPEN " + deviceAddress.getHostAddress() + " is listening on port: " + currPort);
	                    if(currPort != 7000){
	                    	TcpBasedDiscovery.prepareFakeDatagram(deviceAddress.getHostAddress(), currPort);
	                    }else if(!AirPlayController.blockForceSearch) AirPlayController.addDevice(new AirDevice("Apple TV", deviceAddress, 7000));
                        portSocket.close();
	                }
	                catch(Exception ex){
	                	// expected for most addresses: nothing is listening on this port
	                }
	            }
	            // A port counts as scanned only after all 255 hosts have been tried.
	            addScanned(1);
        	}
            			
		}catch (InterruptedException e1) {
		    // Counts the interrupted port i and every later non-null port as done, so portsScanned
		    // can still reach portsToBeScanned.
		    addScanned(countPorts(params, i));
		}
		return null;
	}
	
	private static synchronized void addScanned(int n) {
	    portsScanned += n;
	}

	private static int countPorts(Integer[] params, int from) {
	    int n = 0;
	    for (int k = from; k < params.length && params[k] != null; k++) n++;
	    return n;
	}

	@Override
	protected void onPostExecute(Void v){
	}

	public static void scanPorts() {
	    LoggerWrap.getLogger(clazz).info("Force search executed");
        long now = System.currentTimeMillis();
        // Calls within 900 ms of the last launch or stop return before the history seeding below.
        if (now <= lastLaunchTime + 900) return;
        lastLaunchTime = now;
        
	    HashMap<String, String> knownDevices = DeviceHistory.getKnownDevices();
	    
	    // prepare starting values so we do not need to wait
	    if(knownDevices != null){
	    	for (Map.Entry<String, String> entry : knownDevices.entrySet()) {
	    		// The history value is parsed as a port; a non-numeric value throws
	    		// NumberFormatException out of scanPorts.
	    		TcpBasedDiscovery.prepareFakeDatagram(entry.getKey(), Integer.parseInt(entry.getValue()));
	    	}
	    }
	    
	    // While an earlier scan is still counting, only the history seeding above takes effect.
	    if(portsScanned != portsToBeScanned) return;
	    
        endCurrentlyRunning();
	    	    
	    synchronized (PortScanner.class) {
	        currentScanningThreads = new PortScanner[MAX_PORT_SCANNER_THREADS];
	        
	        int discoveryPorts[] = { 7000, 37904, 61077, 7676, 52855, 50280, 52844, 58827, 64077, 52323, 10184, 56634,
	                52298, 53628, 59862, 52235, 55000, 64784, 52410, 55132, 63198, 49153 };
	        portsScanned = 0;
	        portsToBeScanned = discoveryPorts.length;
	        
	        // Split up the ports that are scanned into multiple parts across the threads:
	        Integer[][] tmpPorts = new Integer[MAX_PORT_SCANNER_THREADS][(int) Math.ceil( (double) discoveryPorts.length / MAX_PORT_SCANNER_THREADS )];
	        int[] iterators = new int[MAX_PORT_SCANNER_THREADS];

	        for (int i = 0; i < discoveryPorts.length; i++) {
		        // Port i goes to row i % 3 at that row's next free slot, so 7000, 37904 and 61077
		        // go to rows 0, 1 and 2, and 7676 goes back to row 0.
		        tmpPorts[i%MAX_PORT_SCANNER_THREADS][iterators[i%MAX_PORT_SCANNER_THREADS]++] = discoveryPorts[i];
		    }
	        
	        for (int i = 0; i < MAX_PORT_SCANNER_THREADS; i++) {
	            currentScanningThreads[i] = new PortScanner();
	            currentScanningThreads[i].execute(tmpPorts[i]);// execute in separate thread
	        }
	    }
	}
	
    private static void endCurrentlyRunning() {
        lastLaunchTime = System.currentTimeMillis();
        synchronized (PortScanner.class) {
            if (currentScanningThreads != null) {
                for (PortScanner portScanner : currentScanningThreads) {
                    portScanner.cancel(true);
                }
            }
        }
    }
    
    public static void stopAll() {
        lastLaunchTime = System.currentTimeMillis();
        endCurrentlyRunning();
    }
	
}
