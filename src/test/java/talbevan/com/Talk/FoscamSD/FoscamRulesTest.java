package talbevan.com.Talk.FoscamSD;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules Foscam audio and talk rest on: IMA ADPCM both ways and the frame layout. */
@RunWith(RobolectricTestRunner.class)
public class FoscamRulesTest {
    @Test
    public void adpcm_roundTrip_followsTheSignalAcrossBlocks() {
        Adpcm adpcm = new Adpcm();
        Adpcm.AdpcmState enc = adpcm.new AdpcmState(), dec = adpcm.new AdpcmState();
        adpcm.initState(enc);
        adpcm.initState(dec);
        short[] in = new short[1600], out = new short[1600];
        for (int i = 0; i < in.length; i++) in[i] = (short) (12000 * Math.sin(i / 5.0) + 3000 * Math.sin(i / 1.7));
        byte[] coded = new byte[160];
        for (int off = 0; off < in.length; off += 320) {
            adpcm.code(enc, in, off, 320, coded, 0);
            adpcm.decode(dec, coded, 0, 160, out, off);
        }
        for (int i = 100; i < in.length; i++) assertEquals("sample " + i, in[i], out[i], 1200);
    }

    @Test
    public void talkData_frameLayout_headerTextLengthTwice_thenTheAdpcmBlock() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            FoscamTCPClient client = new FoscamTCPClient("http://127.0.0.1", server.getLocalPort());
            byte[] data = new byte[160];
            Arrays.fill(data, (byte) 0x5A);
            try (Socket peer = server.accept()) {
                client.LoginReq_MO_V(new byte[] {1, 2, 3, 4});
                client.Talk_Data(7, data);
                byte[] got = new byte[27 + 200];
                new DataInputStream(peer.getInputStream()).readFully(got);
                ByteBuffer b = ByteBuffer.wrap(got).order(ByteOrder.LITTLE_ENDIAN);
                assertEquals("MO_V", new String(got, 0, 4, "US-ASCII"));
                assertEquals(4, b.getInt(15));
                assertArrayEquals(new byte[] {1, 2, 3, 4}, Arrays.copyOfRange(got, 23, 27));
                assertEquals("MO_V", new String(got, 27, 4, "US-ASCII"));
                assertEquals(3, b.getShort(27 + 4));
                assertEquals(177, b.getInt(27 + 15));
                assertEquals(177, b.getInt(27 + 19));
                assertEquals(7, b.getInt(27 + 27));
                assertEquals(160, b.getInt(27 + 36));
                assertArrayEquals(data, Arrays.copyOfRange(got, 27 + 40, got.length));
            }
            client.close();
        }
    }

    @Test(timeout = 20000)
    public void talkStart_cameraClosesBeforeReplying_endsWithAnError() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            FoscamTCPClient client = new FoscamTCPClient("http://127.0.0.1", server.getLocalPort());
            server.accept().close();
            assertThrows(IOException.class, client::Talk_Start_Resp);
            client.close();
        }
    }
}
