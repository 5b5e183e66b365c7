package talbevan.com.util;

import static org.junit.Assert.*;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import talbevan.com.Object.Group;
import talbevan.com.Object.Item_Camera;
import talbevan.com.camera_control.CameraInfo;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

	@Test
	public void cameraInfoLoadsEveryColumn() {
		String[] texts = { "NAME", "URL", "USER", "PASS", "MODEL_NAME", "MOTION_JPEG", "MOTION_MJPEG", "URL_FULL_JPEG",
				"URL_FULL_MJPEG", "RTSP_URL", "SECOND_URL", "THUMB", "AUDIO_URL", "PTZ_UP", "PTZ_DOWN", "PTZ_LEFT", "PTZ_RIGHT" };
		String[] numbers = { "PORT", "USE_HTTPS", "BRAND_ID", "MODEL_TYPE", "FLAG_MOTION", "NUMS_ADDRESS", "CHANNEL", "IS_ONVIF", "AUDIO_ID" };
		ContentValues v = new ContentValues();
		for (String column : texts)
			v.put(column, column.toLowerCase());
		for (int i = 0; i < numbers.length; i++)
			v.put(numbers[i], i == 7 ? 1 : 10 + i);
		int id = (int) Utils.dbHelperCameraList.getWritableDatabase().insert("cameras", null, v);
		Utils.dbHelperCameraList.update_rtsp_uri(id, "rtsp://127.0.0.1/found");

		CameraInfo c = new CameraInfo(id);
		List<Object> got = Arrays.asList(c.NAME, c.URL, c.USER, c.PASS, c.MODEL_NAME, c.MOTION_JPEG, c.MOTION_MJPEG,
				c.URL_FULL_JPEG, c.URL_FULL_MJPEG, c.RTSP_URL, c.SECOND_URL, c.THUMB, c.AUDIO_URL, c.PTZ_UP, c.PTZ_DOWN,
				c.PTZ_LEFT, c.PTZ_RIGHT);
		for (int i = 0; i < texts.length; i++)
			assertEquals(i == 9 ? "rtsp://127.0.0.1/found" : texts[i].toLowerCase(), got.get(i));
		assertEquals(Arrays.asList(id, 10, 11, 12, 13, 14, 15, 16, true, 18), Arrays.asList(c.ID, c.PORT, c.USE_HTTPS,
				c.BRAND.id, c.MODEL_TYPE, c.FLAG_MOTION, c.NUMS_ADDRESS, c.CHANNEL, c.IS_ONVIF, c.AUDIO_ID));
	}

	@Test
	public void membershipChangesTouchOnlyThatGroup_andNamesAreCheckedExactly() {
		ContentValues v = new ContentValues();
		for (String name : new String[] { "Door", "Yard", "Hall" }) {
			v.put("NAME", name);
			Utils.dbHelperCameraList.getWritableDatabase().insert("cameras", null, v);
		}
		Group home = new Group(), other = new Group();
		home.setGroup_name("Tom's home");
		home.cameras.addAll(Arrays.asList(1, 2));
		other.setGroup_name("Other");
		other.cameras.add(1);
		Utils.dbHelperCameraList.insert_group(home);
		Utils.dbHelperCameraList.insert_group(other);
		assertTrue(Utils.dbHelperCameraList.check_group_exist("Tom's home"));
		assertFalse(Utils.dbHelperCameraList.check_group_exist("Tom's"));

		List<Item_Camera> rows = Utils.dbHelperCameraList.get_list_camera_for_manage_group(home);
		assertTrue(rows.get(0).in_group && rows.get(1).in_group && !rows.get(2).in_group);

		home.cameras.clear();
		home.cameras.add(3);
		home.setGroup_name("Cabin");
		Utils.dbHelperCameraList.update_group(home);
		assertEquals(Arrays.asList(3), Utils.dbHelperCameraList.get_group(home.id).cameras);
		assertEquals(Arrays.asList(1), Utils.dbHelperCameraList.get_group(other.id).cameras);
		assertFalse(Utils.dbHelperCameraList.check_group_exist("Tom's home"));
		assertTrue(Utils.dbHelperCameraList.check_group_exist("Cabin"));
	}
}
