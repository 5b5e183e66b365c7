package talbevan.com.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import libs.ipcam.cameraapp.R;
import talbevan.com.Object.Group;
import talbevan.com.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class AddEditGroupTest {

	static int camera(String name) {
		ContentValues v = new ContentValues();
		v.put("NAME", name);
		return (int) Utils.dbHelperCameraList.getWritableDatabase().insert("cameras", null, v);
	}

	static int group(String name, Integer... cameras) {
		Group g = new Group();
		g.setGroup_name(name);
		g.cameras.addAll(Arrays.asList(cameras));
		Utils.dbHelperCameraList.insert_group(g);
		return g.id;
	}

	private AddEditGroup start(boolean edit, int group_id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEditGroup.class)
				.putExtra("Edit", edit).putExtra("Group_id", group_id);
		AddEditGroup activity = Robolectric.buildActivity(AddEditGroup.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static CheckBox box(AddEditGroup a, int row) {
		return ((ListView) a.findViewById(R.id.list)).getChildAt(row).findViewById(R.id.check_camera);
	}

	private static void save(AddEditGroup a, String name) {
		((EditText) a.findViewById(R.id.edt_name)).setText(name);
		a.findViewById(R.id.btn_right).performClick();
	}

	@Test
	public void addGroup_storesNameAndTickedCameras_duplicateNameRefused() {
		int a = camera("Door");
		camera("Yard");
		int c = camera("Hall");
		AddEditGroup add = start(false, 0);
		box(add, 0).performClick();
		((ListView) add.findViewById(R.id.list)).getChildAt(2).performClick();
		save(add, "Home");
		assertTrue(add.isFinishing());
		Group stored = Utils.dbHelperCameraList.get_group(1);
		assertEquals("Home", stored.getGroup_name());
		assertEquals(Arrays.asList(a, c), stored.cameras);

		AddEditGroup again = start(false, 0);
		save(again, "Home");
		assertEquals(again.getString(R.string.name_group_exist), ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}

	@Test
	public void editGroup_showsStored_savesRenameAndCameras_refusesOtherGroupsName() {
		int a = camera("Door"), b = camera("Yard"), c = camera("Hall");
		int home = group("Home", a, b);
		group("Office");
		AddEditGroup edit = start(true, home);
		assertEquals("Home", ((EditText) edit.findViewById(R.id.edt_name)).getText().toString());
		assertTrue(box(edit, 0).isChecked() && box(edit, 1).isChecked() && !box(edit, 2).isChecked());
		box(edit, 0).performClick();
		box(edit, 2).performClick();
		save(edit, "Garden");
		assertTrue(edit.isFinishing());
		Group stored = Utils.dbHelperCameraList.get_group(home);
		assertEquals("Garden", stored.getGroup_name());
		assertEquals(Arrays.asList(b, c), stored.cameras);

		AddEditGroup same = start(true, home);
		save(same, "Garden");
		assertTrue(same.isFinishing());

		AddEditGroup taken = start(true, home);
		save(taken, "Office");
		assertEquals(taken.getString(R.string.name_group_exist), ShadowToast.getTextOfLatestToast());
		assertFalse(taken.isFinishing());
		assertEquals("Garden", Utils.dbHelperCameraList.get_group(home).getGroup_name());
	}
}
