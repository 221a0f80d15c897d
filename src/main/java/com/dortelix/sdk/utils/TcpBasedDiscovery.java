/*
 * Turns an IP address and an open TCP port into a synthetic SSDP search response and runs it
 * through jUPnP's ReceivingSearchResponse with UPnPController's service. Devices found by port
 * scan then pass through the same handling as multicast answers. LOCATION is built from the port
 * plus a fixed description path, that description is fetched over HTTP, and its UDN element fills
 * USN.
 */
package com.dortelix.sdk.utils;

import com.dortelix.sdk.service.upnp.UPnPController;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.jupnp.model.message.IncomingDatagramMessage;
import org.jupnp.model.message.UpnpHeaders;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.protocol.async.ReceivingSearchResponse;

public class TcpBasedDiscovery {

	private static final Class<?> clazz = TcpBasedDiscovery.class;
	
	private static final String KEY_LOCATION = "LOCATION";

    // Builds a synthetic SSDP search response for a device found by TCP port scan and feeds it to the UPnP stack.
    public static void prepareFakeDatagram(String senderDeviceIp, int firstTimeTcpPort){
        
        UpnpHeaders headersFake = new UpnpHeaders();        
        headersFake.add("CACHE-CONTROL", "max-age=1802");
        headersFake.add("EXT", null);
		
        String locationUrl = "http://" + senderDeviceIp + ":" + firstTimeTcpPort;
        switch(firstTimeTcpPort){
        	case 49153:
        		locationUrl += "/nmrAVTransport.xml";
        		break;
        	case 52235:
        		locationUrl += "/dmr/SamsungMRDesc.xml";
        		break;
        	case 52323:
        		locationUrl += "/dmr.xml";
        		break;
        	case 55000:
        		locationUrl += "/dmr/ddd.xml";
        		break;
        	case 37904:
        		locationUrl += "/MediaRenderer1.xml";
        		break;
        	case 7676:
        		locationUrl += "/smp_14_";
        		break;
        }
		headersFake.add(KEY_LOCATION, locationUrl);
		headersFake.add("SERVER", "Linux/9.0 UPnP/1.0 PROTOTYPE/1.0");
		headersFake.add("ST", "urn:schemas-upnp-org:device:MediaRenderer:1");
		// The USN carries the UDN read from the device description. If it cannot be read, the USN
		// comes from the port alone; for example, port 52235 gives uuid:aaaaaaaa-aaaa-aaaa-aaaa-aaaaaaaa52235.
		String udn = getXmlFromUrl(locationUrl);
		if (udn == null) {
			udn = "uuid:aaaaaaaa-aaaa-aaaa-aaaa-aaaaaaaa" + firstTimeTcpPort;
		}
		// trim drops whitespace around the UDN text before the "::" and the search target are
		// appended.
		headersFake.add("USN", udn.trim() + "::urn:schemas-upnp-org:device:MediaRenderer:1");
		
		InetAddress senderIpByInetAddress = null;
		InetAddress receivingIp = null;
		try {            			
		    senderIpByInetAddress = InetAddress.getByName(senderDeviceIp);
			// A lookup failure is only logged, and the message is still built and run afterwards.
			receivingIp = InetAddress.getByName(NetworkUtils.getLocalIpAddress());			
        } catch (UnknownHostException e1) {
		    LoggerWrap.getLogger(clazz).error("", e1);
        }
        // 1900 is the standard SSDP port and is given as the sender's port in the message.
        int localPort = 1900;
        
        UpnpResponse upnnpResponse = new UpnpResponse(200, "OK");                             
        upnnpResponse.setHttpMinorVersion(1);
        IncomingDatagramMessage responseMessageFake = new IncomingDatagramMessage(upnnpResponse, senderIpByInetAddress, localPort, receivingIp);
        responseMessageFake.setHeaders(headersFake);
        ReceivingSearchResponse fakeResponse = new ReceivingSearchResponse(UPnPController.upnpService, responseMessageFake);                 
        // Calling run directly processes the response on the current thread, which is a scan task
        // when PortScanner is the caller.
        fakeResponse.run();
	}

    private static String getXmlFromUrl(String sUrl) {

        String xml = null;
        int timeoutSocket = 10000;
        int timeoutConnection = 3000;

        try {
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

            HttpGet httpGet = new HttpGet(sUrl);

            // Any failure here leaves xml null, so parseXMLforUDN returns null and the caller
            // falls back to the port-based UDN.
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            xml = EntityUtils.toString(httpEntity);

        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        
        return parseXMLforUDN(xml);

      }
    
    private static String parseXMLforUDN(String xml){
        
        String udn = null;
        if (xml == null) {
            return udn;
        }
        String splitter = "UDN>";
        // For "<UDN>uuid:x</UDN>" the tokens are "…<", "uuid:x</", "…", so token 1 gives "uuid:x";
        // without a UDN element there is one token and null is returned.
        String tokens[] = xml.split(splitter);
        if(tokens!=null && tokens.length > 1){
            // strip the trailing "</" of the closing tag
            udn = tokens[1].substring(0, tokens[1].length()-2);
        
        }
        return udn;
    }
}
