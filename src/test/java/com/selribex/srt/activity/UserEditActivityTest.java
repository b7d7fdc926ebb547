/*
 * Robolectric tests of the profile editor. A changed nickname is saved to the server, a cancelled
 * camera shot leads to no crop, and a gallery pick is cropped, uploaded and kept as the head
 * photo. The photo tests open the head-image popup, then answer each started activity by hand
 * through the shadow's receiveResult. The order is pick or camera first, then crop.
 */
package com.selribex.srt.activity;

import static com.selribex.srt.Phone.click;
import static com.selribex.srt.Phone.type;
import static com.selribex.srt.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import com.selribex.srt.Phone;
import com.selribex.srt.R;
import com.selribex.srt.model.Customer;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 6: editing the profile. */
@RunWith(RobolectricTestRunner.class)
public class UserEditActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Phone.setUp();
	}

	/** A changed nickname shows save, and saving stores it on the server. */
	@Test
	public void nicknameIsSaved() throws Exception {
		Phone.register("13710000005", "pass123");
		UserEditActivity edit = Phone.launch(UserEditActivity.class, new Intent());
		type(edit, R.id.useredit_edt_name, "飞毛腿");
		// Typing a new name must make the save control visible before it is clicked.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.useredit_txt_save).getVisibility());
		click(edit, R.id.useredit_txt_save);
		waitFor(() -> "飞毛腿".equals(Customer.getInstance().getCustomer_cn()));
	}

	/** Cancelling the camera opens no crop. */
	@Test
	public void cancelledCameraIsNotCropped() throws Exception {
		Phone.login("13900000001", "player123");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserEditActivity edit = Phone.launch(UserEditActivity.class, new Intent());
		click(edit, R.id.useredit_img_head);
		click(Phone.popup(R.id.popconfirmphoto_btn_camera));
		IntentForResult shot = shadowOf(edit).getNextStartedActivityForResult();
		// Cancelling hands back no data; the check below fails if the activity still starts a
		// crop.
		shadowOf(edit).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(edit).getNextStartedActivityForResult());
	}

	/** A gallery picture, cropped by the crop app, is uploaded and becomes the head photo on the server. */
	@Test
	public void headPhotoIsCroppedUploadedAndSaved() throws Exception {
		Phone.register("13710000006", "pass123");
		// The old head URL is kept to prove later that the upload replaced it.
		String old = Customer.getInstance().getCustomer_headurl();
		UserEditActivity edit = Phone.launch(UserEditActivity.class, new Intent());
		click(edit, R.id.useredit_img_head);
		click(Phone.popup(R.id.popconfirmphoto_btn_photo));
		IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
		// A real 300×200 PNG is written, so the later decode has an image to scale.
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		// The crop request must carry the picked file's URI.
		assertEquals(Uri.fromFile(photo), crop.intent.getData());
		// Scaling 300×200 to 150×150 gives a square result, which goes back in the data extra.
		Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(photo.getPath()), 150, 150, true);
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// Waiting also for the progress dialog to close lets the upload-and-save sequence finish
		// before the logout below.
		waitFor(() -> !old.equals(Customer.getInstance().getCustomer_headurl()) && !edit.progress.isShowing());
		String head = Customer.getInstance().getCustomer_headurl();
		// Logging out and back in reloads the profile from the server, so the assertions check the
		// stored URL, not the local one.
		Customer.getInstance().logout();
		Phone.login("13710000006", "pass123");
		assertEquals(head, Customer.getInstance().getCustomer_headurl());
		assertNotEquals(old, head);
	}
}
