package com.lanvinor.storybook;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.RenbeVan.Ratib_Al_Attas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsOnFirstPage() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.RenbeVan.Ratib_Al_Attas");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		assertEquals("Page 1 of 3", ((TextView) activity.findViewById(R.id.page_current)).getText().toString());
		Bitmap page = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.cardBackgroundImage)).getDrawable()).getBitmap();
		assertColour(0x3366cc, page.getPixel(10, 10));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.read_to_me_button).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.i_will_read_button).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.main_menu).getVisibility());
		assertEquals(activity.getString(R.string.menu_show), ((Button) activity.findViewById(R.id.menu_button)).getText().toString());
	}

	/** Page images are JPEG, so a channel may be off by a little. */
	static void assertColour(int rgb, int pixel) {
		assertEquals(Color.red(rgb), Color.red(pixel), 3);
		assertEquals(Color.green(rgb), Color.green(pixel), 3);
		assertEquals(Color.blue(rgb), Color.blue(pixel), 3);
	}
}
