/*
 * Listens on the mDNS multicast group through the Wi-Fi interface and logs each packet that
 * mentions both _device-info and _airplay. run opens the socket and holds a Wi-Fi multicast lock
 * while it blocks in receive. submitQuit, called from another thread, queues a QuitCommand and
 * closes the socket. The closed socket makes receive throw, and the loop then reads the queue to
 * decide whether to stop or reopen.
 */
package com.dortelix.sdk.service.airplay;

import android.app.Service;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AirPlayResponseThread extends Thread
{
    private static final byte[] MDNS_ADDR = {(byte) 224, 0, 0, (byte) 251};
    private static final int MDNS_PORT = 5353;
    private static final int BUFFER_SIZE = 4096;

    /**
     * Volatile because submitQuit closes it from another thread to wake the blocked receive.
     */
    private volatile MulticastSocket multicastSocket;
    private NetworkInterface networkInterface;
    private InetAddress groupAddress;
    
    /**
     * Read only after receive fails, so a command takes effect only once the socket is closed.
     */
    private Queue<Command> commandQueue = new ConcurrentLinkedQueue<Command>();
    
    static final Class<?> clazz = AirPlayResponseThread.class;
    
    private Service parentService = null;
    
    public AirPlayResponseThread(Service service)
    {
        super("AirPlayResponseThread");
        this.parentService = service;
    }
    
    private void openSocket() throws IOException
    {
        multicastSocket = new MulticastSocket(MDNS_PORT);
        // Packets sent from this socket go at most two hops; reuse lets other mDNS listeners bind
        // port 5353 as well.
        multicastSocket.setTimeToLive(2);
        multicastSocket.setReuseAddress(true);
        multicastSocket.setNetworkInterface(networkInterface);
        multicastSocket.joinGroup(groupAddress);
    }
    
    @Override
    public void run()
    {
        WifiManager.MulticastLock multicastLock;

        try
        {
            // The interface that holds the Wi-Fi address is used.
            String wifiAddress = NetworkUtils.getLocalIpAddress();
            // No Wi-Fi address, or no interface holding it, ends the thread before the lock or
            // socket is created.
            networkInterface = wifiAddress == null ? null
                    : NetworkInterface.getByInetAddress(InetAddress.getByName(wifiAddress));
            
            if(networkInterface == null)
            	throw new IOException("Your WiFi is not enabled.");
            
            groupAddress = InetAddress.getByAddress(MDNS_ADDR);
            
            WifiManager wifiManager = (WifiManager) this.parentService.getSystemService(Context.WIFI_SERVICE);
            
            multicastLock = wifiManager.createMulticastLock("unmote");
            
            openSocket();
            
            // The lock is taken after the socket opens, so a failed open returns without holding
            // it.
            multicastLock.acquire();

            // A quit that arrived before the socket existed had nothing to close; closing now
            // makes the first receive fail, and the loop then reads that quit.
            if(!commandQueue.isEmpty())
                multicastSocket.close();
        }
        catch(IOException e)
        {
        	LoggerWrap.getLogger(clazz).error("", e);
        	return;
        }

        byte[] buf = new byte[BUFFER_SIZE];
        DatagramPacket packet = new DatagramPacket(buf, BUFFER_SIZE);

        while(true)
        {
            // The whole buffer is decoded below, so it is zeroed first to keep bytes of an
            // earlier, longer packet out of the text.
            Arrays.fill(buf, (byte) 0);

            try
            {
                multicastSocket.receive(packet);
            }
            catch(Exception e)
            {
                // An empty queue means the socket failed or closed without a command, which ends
                // the loop; a QuitCommand ends it too, and any other command reopens the socket.
                Command command = commandQueue.poll();

                if(command == null || command instanceof QuitCommand)
                    break;
                else
                {
                    try
                    {
                        openSocket();
                    }
                    catch(IOException e1)
                    {
                        break;
                    }

                    continue;
                }
            }
           
            // getData returns the full buffer, so the text carries trailing zero characters after
            // the packet's own bytes.
            byte[] addr = packet.getData();
			InputStreamReader input = new InputStreamReader(
					new ByteArrayInputStream(addr),
					Charset.forName("UTF-8"));
           
			StringBuilder tmp = new StringBuilder();
			int read = 0;
			try {
				while ((read = input.read()) != -1)
					tmp.append((char) read);
			} catch (IOException e) {
			    LoggerWrap.getLogger(clazz).error("", e);
			}
            
            Packet myPacket = new Packet(packet, multicastSocket);
            
            if (tmp.toString().contains("_device-info") && tmp.toString().contains("_airplay"))
                LoggerWrap.getLogger(clazz).info("Received from Apple TV: " + myPacket.src.toString());
        }

        // Reached only through a break; the socket is closed and the lock released here.
        multicastSocket.close();
        multicastLock.release();
    }

    public void submitQuit()
    {
        // Queued before closing, so the loop finds the quit when the close interrupts receive.
        commandQueue.offer(new QuitCommand());

        if(multicastSocket != null)
            multicastSocket.close();
    }

    private static abstract class Command
    {
    }

    private static class QuitCommand extends Command
    {
    }

    /**
     * Source and local endpoints of one received datagram; run builds one per packet to log the
     * sender.
     */
    public class Packet
    {
        public InetAddress src;
        public int srcPort;

        public InetAddress dst;
        public int dstPort;

		public String description;

        public Packet()
        { }

        public Packet(DatagramPacket dp, DatagramSocket ds)
        {
            src = dp.getAddress();
            srcPort = dp.getPort();
            dst = ds.getLocalAddress();
            dstPort = ds.getLocalPort();
        }
    }
}
