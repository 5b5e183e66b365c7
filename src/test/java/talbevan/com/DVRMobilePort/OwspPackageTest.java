/*
 * Checks OwspPackage's framing in both directions. A composed login package must start with fixed
 * bytes and parse back to one TLV. parseOwspPackage, called repeatedly on one stream, must return
 * each package's TLVs in turn and then null at the end.
 */
package talbevan.com.DVRMobilePort;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OwspPackageTest {

	@Test
	public void loginPackageIsFramedLittleEndianAndParsesBack() throws Exception {
		byte[] login = new OwspPackage().composeLoginPackage("admin", "pw", (byte) 3, "123456", "Android");
		assertArrayEquals(new byte[] {(byte) 135, 0, 0, 0, 41, 0, (byte) 129, 0, 0, 0}, Arrays.copyOf(login, 10));
		// Parsing the composed bytes checks that compose and parse agree: NUL-terminated user and
		// password, fields at 32-byte steps, and the byte argument at offset 128.
		List<OwspPackage.TLV> tlvs = new OwspPackage().parseOwspPackage(new ByteArrayInputStream(login));
		byte[] v = tlvs.get(0).value;
		assertEquals(1, tlvs.size());
		assertEquals(41, tlvs.get(0).header.tlv_type);
		assertEquals("admin\0", new String(v, 0, 6));
		assertEquals("pw\0", new String(v, 32, 3));
		assertEquals("123456", new String(v, 64, 6));
		assertEquals("Android", new String(v, 96, 7));
		assertEquals(3, v[128]);
	}

	@Test
	public void tlvsOfEachPackageThenBadLengthKeptThenEndOfStream() throws Exception {
		byte[] stream = {
				15, 0, 0, 0, 100, 0, 2, 0, 0, 0, 7, 8, 102, 0, 1, 0, 0, 0, 9,
				9, 0, 0, 0, 100, 0, 50, 0, 0, 0, 1, 2, 3,
				7, 0, 0, 0, 102, 0, 1, 0, 0, 0, 5};
		ByteArrayInputStream in = new ByteArrayInputStream(stream);
		OwspPackage owsp = new OwspPackage();
		List<OwspPackage.TLV> first = owsp.parseOwspPackage(in);
		assertEquals(102, first.get(1).header.tlv_type);
		assertArrayEquals(new byte[] {7, 8}, first.get(0).value);
		assertArrayEquals(new byte[] {9}, first.get(1).value);
		// A TLV whose declared length (50) exceeds what its package holds keeps that length in its
		// header along with the three bytes actually present. The next call still starts at the
		// following package.
		OwspPackage.TLV bad = owsp.parseOwspPackage(in).get(0);
		assertEquals(50, bad.header.tlv_len);
		assertArrayEquals(new byte[] {1, 2, 3}, bad.value);
		assertArrayEquals(new byte[] {5}, owsp.parseOwspPackage(in).get(0).value);
		// null, not an empty list, marks the end of the stream.
		assertNull(owsp.parseOwspPackage(in));
	}
}
