/*
 * Exercises the ONVIF helpers without a camera. The WS-Security header's digest is recomputed from
 * the header's own nonce and creation time. Each of six response parsers is fed a hand-written
 * answer and its fields are checked. A SOAP fault or a plain HTTP error text must make every
 * parser return false.
 */
package talbevan.com.Onvif;

import static org.junit.Assert.*;

import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnvifSoapTest {
	/**
	 * Wraps a body in a SOAP 1.2 envelope with the SOAP-ENV prefix, so the parsers are shown to
	 * accept it although requests are built with s:.
	 */
	private static String soap(String body) {
		return "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://www.w3.org/2003/05/soap-envelope\"><SOAP-ENV:Body>" + body
				+ "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	@Test
	public void headerCarriesUsernameTokenDigestOfNonceCreatedAndPassword() throws Exception {
		OnvifDevice device = new OnvifDevice();
		device.userName = "admin";
		device.passWord = "pw";
		// Nonce and Created change with each call, so the test reads them back from the header
		// instead of fixing them.
		String head = OnvifHeaderBody.getAuthorizationHeader(device);
		assertEquals("admin", OnvifHeaderBody.getValue(head, "Username"));
		// The expected digest is Base64(SHA-1(decoded nonce bytes, then Created, then the
		// password)), the UsernameToken password digest.
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update(Base64.getDecoder().decode(OnvifHeaderBody.getValue(head, "Nonce")));
		sha1.update((OnvifHeaderBody.getValue(head, "Created") + "pw").getBytes());
		assertEquals(Base64.getEncoder().encodeToString(sha1.digest()), OnvifHeaderBody.getValue(head, "Password"));
		// The header ends by opening the body and getEnvelopeEnd begins by closing it, so header,
		// request body and end form one envelope.
		assertTrue(head.endsWith("<s:Body>") && OnvifHeaderBody.getEnvelopeEnd().startsWith("</s:Body>"));
	}

	@Test
	public void answersAreParsed() {
		OnvifDeviceInformation info = new OnvifDeviceInformation();
		assertTrue(OnvifDeviceInformation.parseDeviceInformationResponse(soap("<tds:GetDeviceInformationResponse>"
				+ "<tds:Manufacturer>Acme</tds:Manufacturer><tds:Model>C1</tds:Model><tds:FirmwareVersion>2.4"
				+ "</tds:FirmwareVersion></tds:GetDeviceInformationResponse>"), info));
		assertEquals("Acme C1 2.4", info.manufacturer + " " + info.model + " " + info.firmwareVersion);

		OnvifMediaProfiles profile = new OnvifMediaProfiles();
		// Parsed from a bare Profiles element with no envelope. The token attribute gives
		// profileToken and the PTZ NodeToken gives ptzNodeToken; Encoding and fixed are not
		// checked.
		assertTrue(OnvifMediaProfiles.parseProfilesResponse("<trt:Profiles token=\"p2\" fixed=\"true\"><tt:Name>Sub"
				+ "</tt:Name><tt:VideoEncoderConfiguration token=\"v\"><tt:Encoding>H264</tt:Encoding><tt:Resolution>"
				+ "<tt:Width>640</tt:Width></tt:Resolution></tt:VideoEncoderConfiguration><tt:PTZConfiguration "
				+ "token=\"z\"><tt:NodeToken>node1</tt:NodeToken></tt:PTZConfiguration></trt:Profiles>", profile));
		assertEquals("p2 Sub 640 node1", profile.profileToken + " " + profile.profileName + " " + profile.videoWidth
				+ " " + profile.ptzNodeToken);

		OnvifMediaStreamUri uri = new OnvifMediaStreamUri();
		assertTrue(OnvifMediaStreamUri.parseStreamUriResponse(soap("<trt:GetStreamUriResponse><trt:MediaUri><tt:Uri>"
				+ "rtsp://u:p@10.0.0.2:8554/live?ch=1&amp;s=2</tt:Uri></trt:MediaUri></trt:GetStreamUriResponse>"), uri));
		// The port comes from the URI's authority with the user info dropped. Path and query are
		// kept as written, &amp; included, e.g. 8554 and /live?ch=1&amp;s=2.
		assertEquals(8554 + "/live?ch=1&amp;s=2", uri.mediaRtspPort + uri.mediaUri);
		// This answer lacks the response wrapper and a port, and reuses the same object; the port
		// falls back to 554 and the path becomes /a. The call's result is not checked.
		OnvifMediaStreamUri.parseStreamUriResponse(soap("<trt:MediaUri><tt:Uri>rtsp://h/a</tt:Uri></trt:MediaUri>"), uri);
		assertEquals(554 + "/a", uri.mediaRtspPort + uri.mediaUri);

		OnvifDeviceScopes scopes = new OnvifDeviceScopes();
		assertTrue(OnvifDeviceScopes.parseScopesResponse(soap("<tds:GetScopesResponse><tds:Scopes><tt:ScopeItem>"
				+ "onvif://www.onvif.org/name/C1</tt:ScopeItem></tds:Scopes></tds:GetScopesResponse>"), scopes));
		// scopeItems is a list, and its toString shows the single item.
		assertEquals("[onvif://www.onvif.org/name/C1]", scopes.scopeItems.toString());

		OnvifDeviceCapabilities caps = new OnvifDeviceCapabilities();
		// The XAddr under Media, not the earlier one under Device, must end up in mediaXAddr.
		assertTrue(OnvifDeviceCapabilities.parseCapabilitiesResponse(soap("<tds:Capabilities><tt:Device><tt:XAddr>"
				+ "http://h/onvif/device_service</tt:XAddr></tt:Device><tt:Media><tt:XAddr>http://h/onvif/media"
				+ "</tt:XAddr></tt:Media></tds:Capabilities>"), caps));
		assertEquals("http://h/onvif/media", caps.mediaXAddr);

		OnvifDeviceNetworkInterfaces net = new OnvifDeviceNetworkInterfaces();
		// The token attribute gives interfaceToken and the Manual IPv4 Address gives ipAddress;
		// HwAddress is not checked.
		assertTrue(OnvifDeviceNetworkInterfaces.parseNetworkInterfacesResponse(soap("<tds:NetworkInterfaces token="
				+ "\"eth0\"><tt:Info><tt:HwAddress>00:11:22:33:44:55</tt:HwAddress></tt:Info><tt:IPv4><tt:Config>"
				+ "<tt:Manual><tt:Address>10.0.0.2</tt:Address></tt:Manual></tt:Config></tt:IPv4>"
				+ "</tds:NetworkInterfaces>"), net));
		assertEquals("eth0 10.0.0.2", net.interfaceToken + " " + net.ipAddress);
	}

	@Test
	public void faultsAndFailedRequestsParseToFalse() {
		String fault = soap("<SOAP-ENV:Fault><SOAP-ENV:Reason>Sender not authorized</SOAP-ENV:Reason></SOAP-ENV:Fault>");
		// Both answers run through all six parsers, each with a fresh object, so a false cannot
		// come from earlier state.
		for (String answer : new String[] {fault, "401 - Unauthorized"}) {
			assertFalse(OnvifDeviceInformation.parseDeviceInformationResponse(answer, new OnvifDeviceInformation()));
			assertFalse(OnvifMediaProfiles.parseProfilesResponse(answer, new OnvifMediaProfiles()));
			assertFalse(OnvifMediaStreamUri.parseStreamUriResponse(answer, new OnvifMediaStreamUri()));
			assertFalse(OnvifDeviceScopes.parseScopesResponse(answer, new OnvifDeviceScopes()));
			assertFalse(OnvifDeviceCapabilities.parseCapabilitiesResponse(answer, new OnvifDeviceCapabilities()));
			assertFalse(OnvifDeviceNetworkInterfaces.parseNetworkInterfacesResponse(answer, new OnvifDeviceNetworkInterfaces()));
		}
	}
}
